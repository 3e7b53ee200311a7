/*
 * Drives the store item detail screen: open() loads product 1 of category 1 and waits for its
 * progress dialog to close, and pay() taps pay and confirms the channel dialog. The tests cover
 * fees by quantity, the description link and choosing a delivery address. Choosing runs
 * AddressListActivity with the intent the screen started and passes its result back by hand. They
 * also cover unpaid and paid outcomes, a payment confirmed elsewhere first so the screen's own
 * check is refused, and guests being sent to sign-in.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.alipay.AlipaySyncPayResult;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.StoreProductOrderService;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ItemDetailActivityTest extends StandInTestCase {

    private static ItemDetailActivity open() {
        Intent intent = new Intent(context(), ItemDetailActivity.class).putExtra("categoryId", 1).putExtra("productId", 1);
        ItemDetailActivity item = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        // The product name can appear before loading ends; requiring the latest alert dialog
        // hidden as well means nothing is still covering the screen.
        waitUntil(() -> shows(item, "可口可乐") && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return item;
    }

    private static void pay(ItemDetailActivity item) {
        item.findViewById(R.id.btn_item_detail_pay).performClick();
        // The latest dialog is read without a null check, so one must already exist, which open()
        // ensures.
        waitUntil(() -> "选择支付方式".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsFeesOpensTheDescriptionChoosesAnAddressAndPaysIntoTheOrderDetail() throws Exception {
        User user = signIn();
        ItemDetailActivity first = open();
        // The default quantity is one, so total and detail both show 3.50.
        assertTrue(shows(first, "可口可乐 330ml 罐装") && shows(first, "￥3.50") && shows(first, "3.50元*1"));
        first.findViewById(R.id.rb_item_detail_quantity_three).performClick();
        // Three cans at 3.50 give 10.50.
        assertTrue(shows(first, "￥10.50") && shows(first, "3.50元*3"));
        first.findViewById(R.id.btn_item_detail_pay).performClick();
        // With no address saved, paying is refused with a toast before any dialog appears.
        assertEquals("请选择寝室地址", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.layout_product_detail_url).performClick();
        Intent web = shadowOf(first).getNextStartedActivity();
        assertEquals(WebContentViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.miaozhua.cn/pages/cola.html", web.getStringExtra("url"));
        // The description tap starts exactly one screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        addAddress(user, "张三", 5, 302);
        addAddress(user, "李四", 7, 101);
        // A fresh screen is needed to load the two addresses just added; it preselects the first
        // one, 张三.
        ItemDetailActivity item = open();
        String phone = user.getMobilePhoneNumber();
        assertTrue(shows(item, "张三\n" + phone + "\n5栋302"));
        item.findViewById(R.id.rb_item_detail_quantity_three).performClick();
        item.findViewById(R.id.layout_chose_address).performClick();
        Intent choose = shadowOf(item).getNextStartedActivity();
        // The list is opened in choose mode, where a row tap sets RESULT_OK and a result intent,
        // as the lines below check.
        assertTrue(choose.getBooleanExtra("isChooseMode", false));
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, choose).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.list_addresses);
        waitUntil(() -> list.getCount() == 2);
        // Row 1 is the second address added, 李四.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // Robolectric doesn't route results between separately built activities, so the address
        // list's result is passed back by hand.
        shadowOf(item).receiveResult(choose, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertTrue(shows(item, "李四\n" + phone + "\n7栋101"));

        // The paid flag is still unset, so this attempt ends as cancelled and the screen stays
        // open.
        pay(item);
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(item.isFinishing());
        assertNull(shadowOf(item).getNextStartedActivity());

        PayTask.setPaid(true);
        pay(item);
        waitUntil(item::isFinishing);
        Intent detail = shadowOf(item).getNextStartedActivity();
        assertEquals(ShopOrderDetail.class.getName(), detail.getComponent().getClassName());
        int id = detail.getIntExtra("orderId", 0);
        // The order is found by id, not by its position in the list.
        JsonObject order = StandInServer.orders("store").stream().filter(o -> o.get("id").getAsInt() == id).findFirst().get();
        assertTrue(order.get("paid").getAsBoolean());
        // The quantity of three chosen before the address change must still hold after it.
        assertEquals(3, order.get("quantity").getAsInt());
        assertEquals("李四", order.getAsJsonObject("address").get("consignee").getAsString());
        // The same intent opens the detail screen, so its display is checked against the order
        // just paid.
        ShopOrderDetail shown = Robolectric.buildActivity(ShopOrderDetail.class, detail).setup().get();
        waitUntil(() -> shows(shown, "￥10.50"));
        assertTrue(shows(shown, "李四\n" + phone + "\n7栋101"));
    }

    @Test
    public void aMissingProductClosesAndAPaymentTheServerRefusesIsTold() throws Exception {
        Intent intent = new Intent(context(), ItemDetailActivity.class).putExtra("categoryId", 1).putExtra("productId", 99);
        ItemDetailActivity missing = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        waitUntil(missing::isFinishing);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        User user = signIn();
        addAddress(user, "张三", 5, 302);
        ItemDetailActivity item = open();
        waitUntil(() -> shows(item, "张三\n" + user.getMobilePhoneNumber() + "\n5栋302"));
        PayTask.setPaid(true);
        pay(item);
        // Stops once payment info has arrived, before the screen checks the result with the
        // server.
        BookBottledWaterActivityTest.stepUntilAlipayOpens();
        // The order is confirmed another way first, so the screen's own check is refused.
        List<JsonObject> orders = StandInServer.orders("store");
        int id = orders.get(orders.size() - 1).get("id").getAsInt();
        StoreProductOrderService service = RetrofitManager.create(StoreProductOrderService.class);
        // The test fetches the same order's payment info, pays and validates it itself, so the
        // screen's later validation is refused.
        String info = service.getStoreProductOrderPaymentInfo(user.getId(), id).toBlocking().single().getOrderInfo();
        // The raw PayTask answer is wrapped in AlipaySyncPayResult, and its result part is what
        // the server validates.
        String paid = new AlipaySyncPayResult(new PayTask(item).pay(info, true)).getResult();
        service.validatePaymentResult(user.getId(), id, paid).toBlocking().single();
        waitUntil(() -> "支付结果确认失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(item.isFinishing());
    }

    @Test
    public void guestOpensTheDescriptionAndATapOnPayGoesToSignIn() {
        ItemDetailActivity item = open();
        item.findViewById(R.id.layout_product_detail_url).performClick();
        assertEquals(WebContentViewActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(item).getNextStartedActivity());
        item.findViewById(R.id.btn_item_detail_pay).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
    }
}
