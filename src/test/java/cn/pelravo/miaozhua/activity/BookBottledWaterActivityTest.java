/*
 * Drives the bottled-water booking screen end to end against StandInServer. Each test signs in
 * with an address through book(), taps radio buttons and reads the total and fee detail. It then
 * goes through pay(), which confirms the payment-channel dialog and returns the server's copy of
 * the order that the detail screen opened. Failure paths change the session token, the PayTask
 * paid flag or the server-side order status at set points in the flow, and then check the
 * resulting toast and that no next screen starts. stepUntilAlipayOpens and confirmPayChannel are
 * package-visible so other screen tests reuse the same dialog handling.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class BookBottledWaterActivityTest extends StandInTestCase {

    @Test
    public void twoBottlesOneEmptyOneTicketArePaidAndOpenTheOrder() throws Exception {
        // Without this flag the pay step answers as cancelled, which the third test relies on.
        PayTask.setPaid(true);
        BookBottledWaterActivity a = book(1);
        tap(a, R.id.rb_quantity_two);
        tap(a, R.id.rb_empty_quantity_one);
        tap(a, R.id.rb_book_bottled_water_one_ticket);
        // Two bottles at 12.00 make 24.00, one bucket deposit adds 20.00 and one water ticket
        // takes off 12.00, giving 32.00. The detail text itemises the same three lines.
        assertEquals("￥32.00", text(a, R.id.text_book_bottled_water_total_fee));
        assertEquals("+12.00元*2\n+桶押金20.00元*1个\n-水票12.00元*1", text(a, R.id.text_book_bottled_water_fee_detail));
        JsonObject order = pay(a, true);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(32, order.get("totalFee").getAsInt());
    }

    @Test
    public void bottlesPreselectEmptiesAllowTheirButtonsAndAZeroTotalSkipsPaying() throws Exception {
        BookBottledWaterActivity a = book(2);
        RadioGroup empties = (RadioGroup) a.findViewById(R.id.rg_empty_quantity);
        RadioGroup tickets = (RadioGroup) a.findViewById(R.id.rg_book_bottled_water_how_many);
        // Index 0 is a placeholder, so bottles[n] is the button for n bottles.
        int[] bottles = {0, R.id.rb_quantity_one, R.id.rb_quantity_two, R.id.rb_quantity_three};
        // Counts down from three so each round lowers the bottle count and checks that buttons
        // above the new count are disabled again.
        for (int n = 3; n >= 1; n--) {
            tap(a, bottles[n]);
            // Choosing n bottles must check the empties button at child n of its group, so a
            // child's index equals its quantity.
            assertEquals(empties.getChildAt(n).getId(), empties.getCheckedRadioButtonId());
            for (int i = 2; i <= 3; i++) {
                // Only the two- and three-piece buttons are checked, since the one-piece buttons
                // are expected to be usable at any bottle count.
                assertEquals(i <= n, empties.getChildAt(i).isEnabled());
                assertEquals(i <= n, tickets.getChildAt(i).isEnabled());
            }
            // Right after a bottle tap the total is 10.50 per bottle, e.g. 31.50 for three, so the
            // ticket picked in the previous round no longer lowers it.
            assertEquals(String.format("￥%.2f", 10.5 * n), text(a, R.id.text_book_bottled_water_total_fee));
            // Picking as many tickets as bottles leads into the next round. After the last round
            // one ticket covers the single bottle.
            tap(a, tickets.getChildAt(n).getId());
        }
        assertEquals("￥0.00", text(a, R.id.text_book_bottled_water_total_fee));
        // With nothing to pay, no channel dialog is confirmed, and the created order is expected
        // to keep status 0.
        assertEquals(0, pay(a, false).get("status").getAsInt());
    }

    @Test
    public void anUnpaidAnswerStaysAndAGuestIsSentToSignIn() throws Exception {
        BookBottledWaterActivity a = book(1);
        // Still signed in here, so the tap reaches the channel dialog, and with the paid flag
        // unset the pay step reports cancellation.
        tap(a, R.id.btn_book_bottled_water_pay);
        confirmPayChannel();
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // After logout the same button starts sign-in instead of the payment flow.
        UserHelper.logout(context());
        tap(a, R.id.btn_book_bottled_water_pay);
        assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingProductClosesAndARefusedOrderOrPaymentCheckIsTold() throws Exception {
        BookBottledWaterActivity a = book(1);
        User user = UserHelper.getCurrentUser(context());
        String token = user.getSessionToken();
        // A token the server doesn't accept makes order creation fail before any channel dialog
        // appears.
        user.setSessionToken("expired");
        UserHelper.saveCurrentUser(context(), user);
        tap(a, R.id.btn_book_bottled_water_pay);
        waitUntil(() -> "订单创建失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // Putting the saved token back lets the next tap create an order.
        user.setSessionToken(token);
        UserHelper.saveCurrentUser(context(), user);
        PayTask.setPaid(true);
        tap(a, R.id.btn_book_bottled_water_pay);
        confirmPayChannel();
        stepUntilAlipayOpens();
        // The shop cancels the order while the user pays.
        List<JsonObject> orders = StandInServer.orders("water");
        // Status 3 is the one the order detail screen labels cancelled. It is set on the newest
        // water order, the one just created, between the payment info and the screen's result
        // check, so that check fails.
        StandInServer.setStatus(orders.get(orders.size() - 1).get("id").getAsInt(), 3);
        waitUntil(() -> "支付结果确认失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Product 99 isn't on the server, so loading fails and the screen closes itself.
        Intent intent = new Intent(context(), BookBottledWaterActivity.class).putExtra("id", 99);
        BookBottledWaterActivity missing = Robolectric.buildActivity(BookBottledWaterActivity.class, intent).setup().get();
        waitUntil(missing::isFinishing);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the screen until its payment info has arrived and Alipay is being opened, before the
     * answer is checked with the server.
     */
    static void stepUntilAlipayOpens() {
        stepUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A message match alone would also hold while the dialog is still up. Requiring it
            // hidden as well means the wait on the server has ended.
            return "请稍等...".equals(String.valueOf(shadowOf(d).getMessage())) && !d.isShowing();
        });
    }

    private static BookBottledWaterActivity book(int product) throws Exception {
        // Building 3, room 201 is what the wait below looks for as "3栋201" at the end of the
        // address text.
        addAddress(signIn(), "张三", 3, 201);
        Intent intent = new Intent(context(), BookBottledWaterActivity.class).putExtra("id", product);
        BookBottledWaterActivity a = Robolectric.buildActivity(BookBottledWaterActivity.class, intent).setup().get();
        // Tests start tapping only after the screen has fetched and shown the user's address.
        waitUntil(() -> text(a, R.id.text_book_bottled_water_user_address).endsWith("3栋201"));
        return a;
    }

    private static JsonObject pay(BookBottledWaterActivity a, boolean confirm) {
        tap(a, R.id.btn_book_bottled_water_pay);
        if (confirm) {
            confirmPayChannel();
        }
        // peek leaves the intent queued so the next line can take it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BottledWaterOrderDetail.class.getName(), detail.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Order ids are used as 1-based positions in the list StandInServer.orders returns. A
        // missing extra would give 0 and index -1.
        return StandInServer.orders("water").get(detail.getIntExtra("orderId", 0) - 1);
    }

    static void confirmPayChannel() {
        // Until the channel dialog is up, the latest dialog may be null or a different one, such
        // as a progress dialog.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "选择支付方式".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        // The positive button accepts whichever channel the dialog has selected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tap(BookBottledWaterActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(BookBottledWaterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
