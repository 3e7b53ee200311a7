/*
 * Fills in the hooks of OrderListActivity for store orders: the user's orders come from
 * StoreProductOrderService, each row shows the nested product's subject with the order's total
 * fee, and a tap opens ShopOrderDetail with the order id.
 */
package cn.pelravo.miaozhua.activity;

import cn.pelravo.miaozhua.model.StoreProductOrder;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.StoreProductOrderService;

import java.math.BigDecimal;
import java.util.List;

import rx.Observable;

/**
 * 当前用户的商城订单，点击进入订单详情。
 */
public class ShopOrderListActivity extends OrderListActivity<StoreProductOrder> {

    @Override
    protected Observable<List<StoreProductOrder>> getOrdersByUserId(int userId) {
        return RetrofitManager.create(StoreProductOrderService.class).getStoreProductOrdersByUserId(userId);
    }

    @Override
    protected Class<?> getOrderDetailClass() {
        return ShopOrderDetail.class;
    }

    @Override
    protected Integer getOrderId(StoreProductOrder order) {
        return order.getId();
    }

    @Override
    protected String getSubject(StoreProductOrder order) {
        // Reads through getProduct, so each order needs its product set for its row to be built.
        return order.getProduct().getSubject();
    }

    @Override
    protected BigDecimal getTotalFee(StoreProductOrder order) {
        return order.getTotalFee();
    }
}
