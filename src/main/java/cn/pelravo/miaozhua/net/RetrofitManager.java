/*
 * One Retrofit instance is built on first use and shared by every caller. create turns a service
 * interface into a proxy whose calls return RxJava Observables and whose JSON goes through Gson
 * with the DATE_FORMAT pattern.
 */
package cn.pelravo.miaozhua.net;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * 接口地址；运行与测试时由 http.proxyHost / http.proxyPort 指向替身服务器。
     */
    public static final String BASE_URL = "http://api.miaozhua.cn/";
    /**
     * Pattern Gson uses for every Date field, both when reading replies and when writing request
     * bodies.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Retrofit mRetrofit;

    private RetrofitManager() {

    }

    /**
     * 单例
     */
    public synchronized static Retrofit getRetrofit() {
        // synchronized stops two first callers from each building an instance; every later call
        // returns the one built here.
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * Each call makes a new proxy, but all proxies share the same Retrofit and converter.
     */
    public static <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }
}
