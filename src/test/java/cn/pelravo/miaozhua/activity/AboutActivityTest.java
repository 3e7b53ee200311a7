/*
 * Opens the About screen through Robolectric and checks that it shows the version text. It also
 * checks that each of two contact rows copies its number to the clipboard with a matching toast,
 * and that confirming the market cooperation dialog starts a dial Intent.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends StandInTestCase {

    @Test
    public void showsVersionCopiesQqNumbersAndDialsMarketCooperation() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(context(), AboutActivity.class)).setup().get();
        assertTrue(shows(about, "v1.0.0"));
        copies(about, R.id.layout_contact_us, R.string.app_contact_qq_number, R.string.qq_number_has_been_copied);
        copies(about, R.id.layout_qq_group, R.string.product_communication_qq_group_number, R.string.qq_group_number_has_been_copied);

        about.findViewById(R.id.layout_market_cooperation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click left queued on the main looper before the started Intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    /**
     * Both the first clip item's text and the latest toast are compared with string resources, so
     * editing those resources does not break the test.
     */
    private static void copies(AboutActivity about, int view, int number, int toast) {
        about.findViewById(view).performClick();
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(about.getString(number), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
