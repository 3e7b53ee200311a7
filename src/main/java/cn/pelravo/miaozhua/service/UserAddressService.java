/*
 * Lists a user's addresses and creates new ones. Creation sends the session token in
 * X-Session-Token and the address as the JSON body, and its reply is read only for status and
 * headers.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface UserAddressService {
    @GET("users/{userId}/addresses")
    Observable<List<UserAddress>> getUserAddressesByUserId(@Path("userId") int userId);

    @POST("users/{userId}/addresses")
    Observable<Response<NoBodyResponseEntity>> createAddress(@Header("X-Session-Token") String sessionToken, @Path("userId") int userId, @Body UserAddress userAddress);
}
