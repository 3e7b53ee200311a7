/*
 * Fills in the hooks of OrderListActivity for driving-course orders: the user's orders come from
 * DrivingCourseOrderService, each row shows the nested product's subject with the order's total
 * fee, and a tap opens DrivingSchoolCourseOrderDetail with the order id.
 */
package cn.pelravo.miaozhua.activity;

import cn.pelravo.miaozhua.model.DrivingCourseOrder;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.DrivingCourseOrderService;

import java.math.BigDecimal;
import java.util.List;

import rx.Observable;

/**
 * 当前用户的驾校报名订单，点击进入订单详情。
 */
public class DrivingSchoolCourseOrderListActivity extends OrderListActivity<DrivingCourseOrder> {

    @Override
    protected Observable<List<DrivingCourseOrder>> getOrdersByUserId(int userId) {
        return RetrofitManager.create(DrivingCourseOrderService.class).getDrivingCourseOrdersByUserId(userId);
    }

    @Override
    protected Class<?> getOrderDetailClass() {
        return DrivingSchoolCourseOrderDetail.class;
    }

    @Override
    protected Integer getOrderId(DrivingCourseOrder order) {
        return order.getId();
    }

    @Override
    protected String getSubject(DrivingCourseOrder order) {
        // Reads through getProduct, so each order needs its product set for its row to be built.
        return order.getProduct().getSubject();
    }

    @Override
    protected BigDecimal getTotalFee(DrivingCourseOrder order) {
        return order.getTotalFee();
    }
}
