/*
 * Covers the bottled-water order detail screen. order() creates an order straight through
 * BottledWaterOrderService and takes the new id from the Location header, and open() shows it and
 * waits for the product name. Tests move the order through statuses with StandInServer.setStatus
 * and check the status label and whether cancelling is enabled. They cancel through the
 * confirmation dialog with confirmCancel and read the client info that chat() finds in the
 * customer-service intent.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.model.BottledWaterOrder;
import cn.pelravo.miaozhua.model.BottledWaterProduct;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.BottledWaterOrderService;
import cn.pelravo.miaozhua.utils.UserHelper;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class BottledWaterOrderDetailTest extends StandInTestCase {

    @Test
    public void anOrderIsCancelledOnConfirmationAndGivenToCustomerService() throws Exception {
        User user = signIn();
        int id = order(user);
        BottledWaterOrderDetail d = open(id);
        // A freshly created order is expected to show as unpaid.
        assertTrue(shows(d, "未支付"));
        // The address block is consignee, phone and building-room on three lines, taken from the
        // address order() adds.
        assertTrue(shows(d, "张三\n" + user.getMobilePhoneNumber() + "\n3栋201"));
        assertTrue(shows(d, "￥24.00"));
        confirmCancel(d);
        waitUntil(() -> shows(d, "已取消"));
        assertFalse(d.findViewById(R.id.btn_cancel_order).isEnabled());
        // Status 3 on the server is the cancelled state, also labelled in the second test; ids
        // index the list from 1.
        assertEquals(3, StandInServer.orders("water").get(id - 1).get("status").getAsInt());

        Map<?, ?> info = chat(d);
        assertEquals(user.getUsername(), info.get("name"));
        assertEquals(user.getMobilePhoneNumber(), info.get("tel"));
        assertEquals("订单详情", info.get("source"));
        // The order number is passed as a string, hence the "" + id.
        assertEquals("" + id, info.get("订单号"));
    }

    @Test
    public void laterAndUnknownStatusesBlockCancellingAndAGuestChatsWithoutInfo() throws Exception {
        int id = order(signIn());
        // labels[s - 1] is the expected label for status s. The entry for 6 is null because the
        // screen has no label for that status and must hide the label.
        String[] labels = {"待送达", "已送达", "已取消", "待处理", "已退款", null};
        BottledWaterOrderDetail d = null;
        for (int s = 1; s <= 6; s++) {
            StandInServer.setStatus(id, s);
            d = open(id);
            TextView label = (TextView) d.findViewById(R.id.text_bottled_water_order_detail_status);
            assertEquals(labels[s - 1] != null, label.getVisibility() == View.VISIBLE);
            if (labels[s - 1] != null) {
                assertEquals(labels[s - 1], label.getText().toString());
            }
            // Of statuses 1 to 6, only 1 leaves the cancel button enabled.
            assertEquals(s == 1, d.findViewById(R.id.btn_cancel_order).isEnabled());
        }
        // d is the last screen opened, with status 6; the server refuses the cancel and the screen
        // shows its error toast.
        confirmCancel(d);
        waitUntil(() -> "取消订单出错".equals(ShadowToast.getTextOfLatestToast()));

        UserHelper.logout(context());
        // Without a signed-in user, the customer-service intent carries no client info.
        assertNull(chat(d));
    }

    @Test
    public void aScreenClosedWhileItsOrderLoadsIsNotFilledLater() throws Exception {
        Intent intent = new Intent(context(), BottledWaterOrderDetail.class).putExtra("orderId", order(signIn()));
        // create() alone starts the screen without finishing setup. Destroying it right away
        // leaves the order request still in flight.
        ActivityController<BottledWaterOrderDetail> closed = Robolectric.buildActivity(BottledWaterOrderDetail.class, intent).create();
        closed.destroy();
        // Waits a full second of wall time so a late response would have arrived before the check.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(shows(closed.get(), "农夫山泉 18.9L"));
    }

    private static int order(User user) {
        BottledWaterProduct product = new BottledWaterProduct();
        product.setId(1);
        BottledWaterOrder order = new BottledWaterOrder();
        order.setProduct(product);
        order.setAddress(addAddress(user, "张三", 3, 201));
        order.setBookQuantity(2);
        // 24 for two bottles is the total the first test expects the screen to show.
        order.setTotalFee(new BigDecimal(24));
        // The new id comes back as a bare number in the Location header; no response body is used.
        return Integer.parseInt(RetrofitManager.create(BottledWaterOrderService.class)
                .createBottledWaterOrder(user.getSessionToken(), user.getId(), order).toBlocking().single().headers().get("Location"));
    }

    private static BottledWaterOrderDetail open(int id) {
        Intent intent = new Intent(context(), BottledWaterOrderDetail.class).putExtra("orderId", id);
        BottledWaterOrderDetail d = Robolectric.buildActivity(BottledWaterOrderDetail.class, intent).setup().get();
        waitUntil(() -> shows(d, "农夫山泉 18.9L"));
        return d;
    }

    private static void confirmCancel(BottledWaterOrderDetail d) {
        d.findViewById(R.id.btn_cancel_order).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认取消该订单？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Map<?, ?> chat(BottledWaterOrderDetail d) {
        d.findViewById(R.id.btn_customer_service).performClick();
        // Gives null when the extra is absent, as for a guest.
        return (Map<?, ?>) shadowOf(d).getNextStartedActivity().getSerializableExtra("clientInfo");
    }
}
