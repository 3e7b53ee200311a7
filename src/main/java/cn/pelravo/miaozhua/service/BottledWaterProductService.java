/*
 * Read-only catalogue of bottled water products: the whole list, or one product chosen by the id
 * in the path.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.model.BottledWaterProduct;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface BottledWaterProductService {
    @GET("bottled-water-products")
    Observable<List<BottledWaterProduct>> getBottledWaterProducts();

    @GET("bottled-water-products/{id}")
    Observable<BottledWaterProduct> getBottledWaterProductById(@Path("id") int id);
}
