/*
 * Read-only catalogue of driving course products, fetched either as the whole list or one at a
 * time by the id placed in the path.
 */
package cn.pelravo.miaozhua.service;

import cn.pelravo.miaozhua.model.DrivingCourseProduct;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface DrivingCourseProductService {
    @GET("driving-course-products")
    Observable<List<DrivingCourseProduct>> getDrivingCourseProducts();

    @GET("driving-course-products/{id}")
    Observable<DrivingCourseProduct> getDrivingCourseProductBy(@Path("id") int id);
}
