/*
 * Retrofit endpoints for a user's store product orders, with the same create, list, detail,
 * payment-info and payment-result steps as the other order services. The order body carries its
 * StoreProduct and UserAddress nested, and createdAt goes through RetrofitManager.DATE_FORMAT in
 * both directions. No call here sends the X-Session-Token header. The create and validate replies
 * are read only for their status and headers.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.alipay.AlipayOrderInfo;
import cn.pelravo.miaozhua.model.StoreProductOrder;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface StoreProductOrderService {
    /**
     * 新订单的 id 在响应头 Location 中
     */
    @POST("users/{userId}/store-product-orders")
    Observable<Response<NoBodyResponseEntity>> createStoreProductOrder(@Path("userId") int userId, @Body StoreProductOrder order);

    @GET("users/{userId}/store-product-orders")
    Observable<List<StoreProductOrder>> getStoreProductOrdersByUserId(@Path("userId") int userId);

    @GET("users/{userId}/store-product-orders/{orderId}")
    Observable<StoreProductOrder> getStoreProductOrderById(@Path("userId") int userId, @Path("orderId") int orderId);

    @GET("users/{userId}/store-product-orders/{orderId}/payment-info")
    Observable<AlipayOrderInfo> getStoreProductOrderPaymentInfo(@Path("userId") int userId, @Path("orderId") int orderId);

    /**
     * 把支付宝同步返回的 result 交给服务端验证
     */
    @FormUrlEncoded
    @POST("users/{userId}/store-product-orders/{orderId}/payment-result")
    Observable<Response<NoBodyResponseEntity>> validatePaymentResult(@Path("userId") int userId, @Path("orderId") int orderId, @Field("result") String payResult);
}
