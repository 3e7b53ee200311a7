// Stand-in for Alipay's PayTask (a billing service that can't be had here): no payment is made.
// It answers "unpaid" (the user cancelled) unless a test's own call sets a paid answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid = false;

    /**
     * The activity is ignored; Alipay's PayTask shows its payment screen on it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Tests only: the next payments succeed (true) or are cancelled (false).
     */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /**
     * Alipay's synchronous answer; a paid one echoes the order's out_trade_no and total_amount.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        String tradeNo = "", amount = "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) tradeNo = pair.substring(13);
            if (pair.startsWith("total_amount=")) amount = pair.substring(13);
        }
        return "resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                + "\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount + "\"}}}";
    }
}
