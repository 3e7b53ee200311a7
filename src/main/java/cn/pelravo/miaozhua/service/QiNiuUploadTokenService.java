/*
 * Fetches a QiNiuUploadToken from the backend with a GET that carries no parameters or headers.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.model.QiNiuUploadToken;

import retrofit2.http.GET;
import rx.Observable;

public interface QiNiuUploadTokenService {
    @GET("qiniu/upload-token")
    Observable<QiNiuUploadToken> get();
}
