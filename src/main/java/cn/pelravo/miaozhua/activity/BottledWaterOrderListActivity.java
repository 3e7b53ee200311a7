/*
 * Fills in the hooks of OrderListActivity for bottled-water orders: the user's orders come from
 * BottledWaterOrderService, each row shows the nested product's subject with the order's total
 * fee, and a tap opens BottledWaterOrderDetail with the order id.
 */
package cn.pelravo.miaozhua.activity;

import cn.pelravo.miaozhua.model.BottledWaterOrder;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.BottledWaterOrderService;

import java.math.BigDecimal;
import java.util.List;

import rx.Observable;

/**
 * 当前用户的桶装水订单，点击进入订单详情。
 */
public class BottledWaterOrderListActivity extends OrderListActivity<BottledWaterOrder> {

    @Override
    protected Observable<List<BottledWaterOrder>> getOrdersByUserId(int userId) {
        return RetrofitManager.create(BottledWaterOrderService.class).getBottledWaterOrdersByUserId(userId);
    }

    @Override
    protected Class<?> getOrderDetailClass() {
        return BottledWaterOrderDetail.class;
    }

    @Override
    protected Integer getOrderId(BottledWaterOrder order) {
        return order.getId();
    }

    @Override
    protected String getSubject(BottledWaterOrder order) {
        // Reads through getProduct, so each order needs its product set for its row to be built.
        return order.getProduct().getSubject();
    }

    @Override
    protected BigDecimal getTotalFee(BottledWaterOrder order) {
        return order.getTotalFee();
    }
}
