/*
 * Posts the phone number and transId as form fields and parses the reply into a User carrying its
 * id and sessionToken.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.model.User;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface UserService {
    /**
     * 以号码验证通过后的 transId 登录，首次登录即注册
     */
    @FormUrlEncoded
    @POST("users/login-by-cia")
    Observable<User> loginByCIA(@Field("mobilePhoneNumber") String mobilePhoneNumber, @Field("transId") String transId);
}
