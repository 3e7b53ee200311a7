/*
 * Checks where UserActivity's menu rows lead, before and after a sign-out, and the two outcomes of
 * its update check. opens clicks a row and reads the Intent it started from the Robolectric
 * shadow, turning the component's class name into a Class to compare. The update outcome is chosen
 * by BDAutoUpdateSDK.setUpdate, which the test resets in finally.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserActivityTest extends StandInTestCase {
    /**
     * Rows that need a signed-in user. Their order must match the gated class array in the first
     * test, because the loop pairs them by index.
     */
    private static final int[] GATED = {R.id.layout_bottled_water_order_list, R.id.layout_shop_order_list,
            R.id.layout_driving_school_course_order_list, R.id.layout_address_list};

    @Test
    public void signedInUserReachesGatedScreensUntilLoggingOut() throws Exception {
        signIn();
        UserActivity hub = hub();
        Class<?>[] gated = {BottledWaterOrderListActivity.class, ShopOrderListActivity.class,
                DrivingSchoolCourseOrderListActivity.class, AddressListActivity.class};
        for (int i = 0; i < GATED.length; i++) {
            assertEquals(gated[i], opens(hub, GATED[i]));
        }
        assertEquals(SettingsActivity.class, opens(hub, R.id.layout_profile_settings));
        // opens only reads the started Intent and launches nothing, so the settings screen is
        // built here to press its logout button.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(hub, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.btn_settings_logout).performClick();
        assertFalse(UserHelper.isLogin(context()));
        assertTrue(settings.isFinishing());

        // After logging out, every gated row is expected to start SignInActivity instead. The rows
        // checked below open the same screens whether or not a user is signed in.
        for (int view : GATED) {
            assertEquals(SignInActivity.class, opens(hub, view));
        }
        assertEquals(SettingsActivity.class, opens(hub, R.id.layout_profile_settings));
        assertEquals(AboutActivity.class, opens(hub, R.id.layout_profile_about));
        assertEquals(FeedbackActivity.class, opens(hub, R.id.layout_profile_feedback));
        assertEquals(MQConversationActivity.class, opens(hub, R.id.layout_profile_customer_service));
    }

    @Test
    public void updateCheckSaysUpToDateOrHandsOverToTheUpdateScreen() {
        UserActivity hub = hub();
        hub.findViewById(R.id.layout_check_update).performClick();
        // With no update set, BDAutoUpdateSDK posts its callback with null to the main looper, so
        // the up-to-date toast comes later and is waited for.
        waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        BDAutoUpdateSDK.setUpdate(new AppUpdateInfo("2.0.0"));
        try {
            hub.findViewById(R.id.layout_check_update).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // The only toast is the earlier up-to-date one, so the update path must show its
            // dialog without a toast.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            BDAutoUpdateSDK.setUpdate(null);
        }
    }

    private static UserActivity hub() {
        return Robolectric.buildActivity(UserActivity.class, new Intent(context(), UserActivity.class)).setup().get();
    }

    private static Class<?> opens(Activity hub, int view) throws Exception {
        hub.findViewById(view).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so each call sees the
        // activity started by its own click.
        return Class.forName(shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
