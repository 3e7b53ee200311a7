/*
 * Retrofit endpoints for a user's driving course orders, following the same create, list, detail,
 * payment-info and payment-result steps as the bottled water orders. Unlike
 * BottledWaterOrderService, creation here sends no X-Session-Token header and there is no cancel
 * call. userId and orderId are int parameters, so passing a null Integer taken from a model fails
 * on unboxing before any request is made.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.alipay.AlipayOrderInfo;
import cn.pelravo.miaozhua.model.DrivingCourseOrder;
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

public interface DrivingCourseOrderService {
    /**
     * 新订单的 id 在响应头 Location 中
     */
    @POST("users/{userId}/driving-course-orders")
    Observable<Response<NoBodyResponseEntity>> createDrivingCourseOrder(@Path("userId") int userId, @Body DrivingCourseOrder order);

    @GET("users/{userId}/driving-course-orders")
    Observable<List<DrivingCourseOrder>> getDrivingCourseOrdersByUserId(@Path("userId") int userId);

    @GET("users/{userId}/driving-course-orders/{orderId}")
    Observable<DrivingCourseOrder> getDrivingCourseOrderById(@Path("userId") int userId, @Path("orderId") int orderId);

    @GET("users/{userId}/driving-course-orders/{orderId}/payment-info")
    Observable<AlipayOrderInfo> getDrivingCourseOrderPaymentInfo(@Path("userId") int userId, @Path("orderId") int orderId);

    /**
     * 把支付宝同步返回的 result 交给服务端验证
     */
    @FormUrlEncoded
    @POST("users/{userId}/driving-course-orders/{orderId}/payment-result")
    Observable<Response<NoBodyResponseEntity>> validatePaymentResult(@Path("userId") int userId, @Path("orderId") int orderId, @Field("result") String payResult);
}
