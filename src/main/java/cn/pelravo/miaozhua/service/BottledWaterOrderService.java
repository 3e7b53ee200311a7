/*
 * Retrofit endpoints for a user's bottled water orders, all under users/{userId}. A caller creates
 * an order, fetches its payment info by order id, posts the result string from Alipay for
 * checking, or cancels instead. Methods returning Response<NoBodyResponseEntity> expose the status
 * code and headers, because those replies carry no body. Each Observable sends its request only
 * when subscribed.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.alipay.AlipayOrderInfo;
import cn.pelravo.miaozhua.model.BottledWaterOrder;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface BottledWaterOrderService {
    /**
     * 新订单的 id 在响应头 Location 中
     */
    @POST("users/{userId}/bottled-water-orders")
    Observable<Response<NoBodyResponseEntity>> createBottledWaterOrder(@Header("X-Session-Token") String sessionToken, @Path("userId") int userId, @Body BottledWaterOrder order);

    @GET("users/{userId}/bottled-water-orders")
    Observable<List<BottledWaterOrder>> getBottledWaterOrdersByUserId(@Path("userId") int userId);

    @GET("users/{userId}/bottled-water-orders/{orderId}")
    Observable<BottledWaterOrder> getBottledWaterOrderById(@Path("userId") int userId, @Path("orderId") int orderId);

    @GET("users/{userId}/bottled-water-orders/{orderId}/payment-info")
    Observable<AlipayOrderInfo> getBottledWaterOrderPaymentInfo(@Path("userId") int userId, @Path("orderId") int orderId);

    /**
     * 把支付宝同步返回的 result 交给服务端验证
     */
    @FormUrlEncoded
    @POST("users/{userId}/bottled-water-orders/{orderId}/payment-result")
    Observable<Response<NoBodyResponseEntity>> validatePaymentResult(@Path("userId") int userId, @Path("orderId") int orderId, @Field("result") String payResult);

    /**
     * Cancel posts with no body, so the caller learns the outcome only from the status code.
     */
    @POST("users/{userId}/bottled-water-orders/{orderId}/cancel")
    Observable<Response<NoBodyResponseEntity>> cancelBottledWaterOrder(@Path("userId") int userId, @Path("orderId") int orderId);
}
