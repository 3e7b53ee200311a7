/*
 * Plain holder for one order string, read and written only through its getter and setter.
 */
package cn.pelravo.miaozhua.alipay;

/**
 * 服务端签好的支付宝订单串
 */
public class AlipayOrderInfo {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
