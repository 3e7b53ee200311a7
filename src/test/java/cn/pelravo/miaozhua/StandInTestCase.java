/*
 * Base class for Robolectric tests that talk to StandInServer. Before each test it starts the
 * server, routes the JVM's HTTP through it as a proxy, and points TimeoutConfig's host and port at
 * it. Subclasses drive screens by running the main looper with waitUntil or stepUntil, look for
 * text with shows, and create users and addresses over the same network path the app uses.
 */
package cn.pelravo.miaozhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alrilia.sdk.TimeoutConfig;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.UserAddressService;
import cn.pelravo.miaozhua.service.UserService;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.alipay.sdk.app.PayTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Points the app's outside hosts at the stand-in server, as runs do, and waits for the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
    /**
     * Set again before every test; subclasses such as DomainManagerTest write it back into
     * server_port.
     */
    protected static int port;
    /**
     * Counts the numbers newPhone has made in this JVM and is never reset.
     */
    private static int phones = 0;

    @Before
    public void pointAtStandIn() {
        port = StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        TimeoutConfig.putConfig("server_host", "127.0.0.1");
        TimeoutConfig.putConfig("server_port", String.valueOf(port));
        // PayTask state is static, so it is set back to unpaid before each test instead of
        // carrying over from an earlier one.
        PayTask.setPaid(false);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, while the app's requests go on in the
     * background.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // The looper is idled before each check so results posted by background requests are
        // delivered. Sleeping 10 ms between rounds lets those requests progress, and a condition
        // still false after 20 s fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like waitUntil, but runs the main looper one task at a time, so that the test can act between
     * two steps of a screen.
     */
    protected static void stepUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each single task, so the loop stops right after the task
        // that made it true. The deadline is checked only while the looper is idle, so a looper
        // that never runs out of tasks never times out.
        while (!condition.getAsBoolean()) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Whether the screen shows a text view with exactly this text.
     */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Any TextView subclass, such as a Button, matches. The search is depth first and stops at
        // the first exact match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String newPhone() {
        // Example: when phones becomes 1 and nanoTime % 5000 is 1234, the suffix after the seven
        // fixed digits is 1235. The suffix stays four digits only while the sum is below 10000.
        return "1390000" + String.format("%04d", ++phones + (int) (System.nanoTime() % 5000));
    }

    protected static JSONObject askVerification(String query) throws Exception {
        // Reads the whole body as UTF-8 JSON straight from the server and closes the stream
        // afterwards; the \A delimiter makes next return everything, and an empty body makes next
        // throw.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/cia/" + query).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Signs a new user in through the verification stand-in and the backend, as the sign-in
     * screens do, and saves the session.
     */
    protected static User signIn() throws Exception {
        String phone = newPhone();
        // start must come first, because lastCode reads the code the server issued for this phone;
        // verify then exchanges that code for a transId.
        askVerification("start?phone=" + phone);
        String transId = askVerification("verify?phone=" + phone + "&code=" + StandInServer.lastCode(phone)).getString("transId");
        // toBlocking().single() waits on this thread for the one reply and fails if the Observable
        // errors.
        User user = RetrofitManager.create(UserService.class).loginByCIA(phone, transId).toBlocking().single();
        UserHelper.saveCurrentUser(context(), user);
        return user;
    }

    protected static UserAddress addAddress(User user, String consignee, int building, int room) {
        UserAddress address = new UserAddress();
        address.setConsignee(consignee);
        address.setPhone(user.getMobilePhoneNumber());
        address.setBuilding(building);
        address.setRoom(room);
        // Blocks until the server answers. The Location header is not read, so the returned
        // address keeps a null id.
        RetrofitManager.create(UserAddressService.class).createAddress(user.getSessionToken(), user.getId(), address).toBlocking().single();
        return address;
    }
}
