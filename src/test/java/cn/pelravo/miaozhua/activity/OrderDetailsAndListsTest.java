/*
 * Creates orders straight through their Retrofit services and reads each new id from the Location
 * header with id(): a store order and a driving-course order, plus a bottled-water order in the
 * list test. The details test opens each order's detail screen by id and checks the fields shown.
 * The list test opens each list screen, expects exactly the one row created, and checks that
 * tapping it starts the matching detail screen with that id. shopOrder() signs in and stores the
 * user in the field, so it must run before drivingOrder() or the water order, which read that
 * field.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.model.BottledWaterOrder;
import cn.pelravo.miaozhua.model.BottledWaterProduct;
import cn.pelravo.miaozhua.model.DrivingCourseOrder;
import cn.pelravo.miaozhua.model.DrivingCourseProduct;
import cn.pelravo.miaozhua.model.StoreProduct;
import cn.pelravo.miaozhua.model.StoreProductOrder;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.BottledWaterOrderService;
import cn.pelravo.miaozhua.service.DrivingCourseOrderService;
import cn.pelravo.miaozhua.service.StoreProductOrderService;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit2.Response;

public class OrderDetailsAndListsTest extends StandInTestCase {
    /**
     * Null until shopOrder() runs.
     */
    private User user;

    private int shopOrder() throws Exception {
        user = signIn();
        StoreProduct product = new StoreProduct();
        product.setId(1);
        StoreProductOrder order = new StoreProductOrder();
        order.setProduct(product);
        order.setQuantity(2);
        order.setAddress(addAddress(user, "张三", 5, 302));
        // Two cans at 3.50 make the 7.00 total.
        order.setTotalFee(new BigDecimal("7.00"));
        return id(RetrofitManager.create(StoreProductOrderService.class).createStoreProductOrder(user.getId(), order).toBlocking().single());
    }

    private int drivingOrder() {
        DrivingCourseProduct product = new DrivingCourseProduct();
        product.setId(1);
        DrivingCourseOrder order = new DrivingCourseOrder();
        order.setProduct(product);
        order.setRealName("王五");
        order.setCollege("计算机学院");
        order.setStudentId("20160001");
        order.setCardId("110101199001011234");
        order.setMobilePhoneNumber("13812345678");
        // Reads the user field set by shopOrder(); called first, user would still be null.
        return id(RetrofitManager.create(DrivingCourseOrderService.class).createDrivingCourseOrder(user.getId(), order).toBlocking().single());
    }

    private static int id(Response<?> response) {
        // The header carries the bare id; a missing header makes parseInt throw.
        return Integer.parseInt(response.headers().get("Location"));
    }

    private static Activity open(Class<? extends Activity> screen, int orderId, String text) {
        // Every detail screen here takes its id from the "orderId" extra.
        Activity activity = Robolectric.buildActivity(screen, new Intent(context(), screen).putExtra("orderId", orderId)).setup().get();
        waitUntil(() -> shows(activity, text));
        return activity;
    }

    @Test
    public void shopAndDrivingOrderDetailsShowTheirOrder() throws Exception {
        Activity shop = open(ShopOrderDetail.class, shopOrder(), "可口可乐");
        // Checks the 3.50 unit price, quantity 2, the address block and the 7.00 total; each text
        // doubles as the failure message.
        for (String text : new String[] {"￥3.50", "2", "张三\n" + user.getMobilePhoneNumber() + "\n5栋302", "￥7.00"}) {
            assertTrue(text, shows(shop, text));
        }
        String createdAt = ((TextView) shop.findViewById(R.id.text_store_order_detail_created_at)).getText().toString();
        // The creation time must be in yyyy-MM-dd HH:mm:ss form, and the actual text is the
        // failure message.
        assertTrue(createdAt, createdAt.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        Activity driving = open(DrivingSchoolCourseOrderDetail.class, drivingOrder(), "C1 驾照班");
        for (String text : new String[] {"王五", "计算机学院", "20160001", "110101199001011234", "13812345678", "￥2800.00"}) {
            assertTrue(text, shows(driving, text));
        }
        // The price field itself must hold 2800.00, not just some view on the screen.
        assertEquals("￥2800.00", ((TextView) driving.findViewById(R.id.text_driving_course_order_detail_price)).getText().toString());
    }

    @Test
    public void orderListsShowTheUsersOrdersAndOpenTheirDetails() throws Exception {
        int shop = shopOrder();
        int driving = drivingOrder();
        BottledWaterProduct product = new BottledWaterProduct();
        product.setId(1);
        BottledWaterOrder order = new BottledWaterOrder();
        order.setProduct(product);
        // An empty address is enough here, since only the list row and its tap are checked.
        order.setAddress(new UserAddress());
        order.setBookQuantity(2);
        order.setTotalFee(new BigDecimal("24.00"));
        // Creating a water order takes the session token as well as the user id.
        int water = id(RetrofitManager.create(BottledWaterOrderService.class).createBottledWaterOrder(user.getSessionToken(), user.getId(), order).toBlocking().single());

        // Rows read as product name, two spaces, then the total.
        list(ShopOrderListActivity.class, R.id.list_orders, "可口可乐  ￥7.00", ShopOrderDetail.class, shop);
        list(DrivingSchoolCourseOrderListActivity.class, R.id.list_orders, "C1 驾照班  ￥2800.00", DrivingSchoolCourseOrderDetail.class, driving);
        list(BottledWaterOrderListActivity.class, R.id.list_orders, "农夫山泉 18.9L  ￥24.00", BottledWaterOrderDetail.class, water);
    }

    private static void list(Class<? extends Activity> screen, int listId, String row, Class<?> detail, int orderId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = (ListView) activity.findViewById(listId);
        // Waits for the first row, then requires that there is no second one.
        waitUntil(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        // The row item is compared with a String, so the adapter must hold the formatted text
        // itself.
        assertEquals(row, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getIntExtra("orderId", 0));
    }
}
