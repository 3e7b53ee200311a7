/*
 * Drives the two sign-in screens through Robolectric and checks the toast text each step leaves.
 * askCode fills in a phone number and taps the login button to ask for a code. tap types into one
 * field, taps the same button and returns the next toast. signsIn chains the two, using the code
 * StandInServer last issued for that number. The login button serves both steps, so which step
 * runs depends on which field is showing.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.utils.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SignInActivityTest extends StandInTestCase {
    /**
     * View ids of the phone-number field and the security-code field; tap takes one of these to
     * choose which field it types into.
     */
    private static final int NUMBER = R.id.edit_login_mobile_phone_number, CODE = R.id.edit_login_security_code;

    @Test
    public void signInScreenSignsInWithTheCodeSent() {
        signsIn(SignInActivity.class);
    }

    /**
     * LoginActivity must accept the same two steps, and show the same success toast, as
     * SignInActivity.
     */
    @Test
    public void loginScreenSignsInTheSameWay() {
        signsIn(LoginActivity.class);
    }

    @Test
    public void refusesEmptyNumberWrongOrExpiredCodeAndNoNetwork() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, new Intent(context(), SignInActivity.class)).setup().get();
        assertEquals("请输入正确的手机号码", tap(screen, NUMBER, ""));
        // A single space is not handled like an empty number, since the expected text differs. If
        // the space reaches StandInServer's /cia/start, the trim there leaves an empty phone and
        // status 1010 comes back.
        assertEquals("验证失败", tap(screen, NUMBER, " "));
        // The number field stays editable after both refusals, which shows the screen never moved
        // on to the code step.
        assertTrue(screen.findViewById(NUMBER).isEnabled());

        Activity wrong = askCode(SignInActivity.class, newPhone());
        assertEquals("验证码错误，请确认验证码是否正确", tap(wrong, CODE, "0"));
        assertEquals("验证码错误，请确认验证码是否正确", tap(wrong, CODE, "0"));
        // Each wrong code raises the pending entry's wrong count in StandInServer. Counts 1 and 2
        // answer status 1110; the third reaches 3 and answers 1040, so only the third toast
        // differs.
        assertEquals("验证码输入错误次数过多", tap(wrong, CODE, "0"));
        assertTrue(wrong.findViewById(NUMBER).isEnabled());
        // Asking again for the same number makes /cia/start store a fresh pending code with a zero
        // wrong count, so the lockout does not carry over.
        wrong.findViewById(R.id.btn_login_login).performClick();
        waitUntil(() -> wrong.findViewById(CODE).getVisibility() == View.VISIBLE);

        String phone = newPhone();
        Activity late = askCode(LoginActivity.class, phone);
        long lifetime = StandInServer.codeLifetimeMillis;
        // With a lifetime of -1, any elapsed time of zero or more is past it, so even the correct
        // code counts as expired. The static value is restored in finally because later tests
        // share it.
        StandInServer.codeLifetimeMillis = -1;
        try {
            assertEquals("验证码无效或者过期", tap(late, CODE, StandInServer.lastCode(phone)));
        } finally {
            StandInServer.codeLifetimeMillis = lifetime;
        }
        // An expired code sends the screen back to the number step and signs nobody in.
        assertTrue(late.findViewById(NUMBER).isEnabled());
        assertEquals(View.GONE, late.findViewById(CODE).getVisibility());
        assertFalse(UserHelper.isLogin(context()));

        // Reports a disconnected Wi-Fi network as the active one, so the next code request on the
        // screen built at the top of the test is expected to fail.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("请求异常", tap(screen, NUMBER, newPhone()));
        // The progress dialog opened for the failed request must be closed again, and the code
        // field must not appear.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(CODE).getVisibility());
    }

    private static void signsIn(Class<? extends Activity> screen) {
        String phone = newPhone();
        Activity activity = askCode(screen, phone);
        assertEquals("登录成功", tap(activity, CODE, StandInServer.lastCode(phone)));
        // A successful sign-in closes the screen and stores the user under the phone number that
        // was typed.
        assertTrue(activity.isFinishing());
        assertTrue(UserHelper.isLogin(context()));
        assertEquals(phone, UserHelper.getCurrentUser(context()).getMobilePhoneNumber());
    }

    private static Activity askCode(Class<? extends Activity> screen, String phone) {
        Activity activity = Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
        ((EditText) activity.findViewById(NUMBER)).setText(phone);
        activity.findViewById(R.id.btn_login_login).performClick();
        // The dialog is checked right after the click, while the request is still pending. It must
        // be gone once the code field shows, and the number field stays locked while a code is
        // awaited.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        View code = activity.findViewById(CODE);
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        assertFalse(activity.findViewById(NUMBER).isEnabled());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return activity;
    }

    private static String tap(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // The toast count is taken before the click, so the wait ends on a new toast and not on an
        // older one with the same text. For example, a count of 2 waits until it reaches 3.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_login_login).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
