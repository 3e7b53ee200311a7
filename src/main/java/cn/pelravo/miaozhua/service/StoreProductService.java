/*
 * Store products are listed from one flat path, but a single product is addressed under its
 * category. Fetching one therefore needs both StoreProduct.getCategoryId and getId.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.model.StoreProduct;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface StoreProductService {
    @GET("store-products")
    Observable<List<StoreProduct>> getStoreProducts();

    @GET("store-categories/{categoryId}/products/{productId}")
    Observable<StoreProduct> getStoreProductById(@Path("categoryId") int categoryId, @Path("productId") int productId);
}
