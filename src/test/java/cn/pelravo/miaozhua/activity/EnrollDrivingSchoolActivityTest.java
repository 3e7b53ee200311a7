/*
 * Exercises driving-school enrolment: filling the text fields, attaching four photos, checking
 * that each photo's bytes reach StandInServer, and paying. Each photo goes through a chooser
 * dialog that leads to either a gallery pick or the camera. choose() taps a photo slot and returns
 * the Intent the screen started. deliver() writes random bytes where that Intent expects the
 * photo, hands the result back, and finds the upload key by content with key(). MediaScanner is
 * registered under the "media" authority before any camera result is delivered.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class EnrollDrivingSchoolActivityTest extends StandInTestCase {

    @Test
    public void fourPhotosAreUploadedAndTheEnrolmentIsPaid() throws Exception {
        signIn();
        PayTask.setPaid(true);
        // Registered before the screen opens so a camera result can be turned into a file Uri.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        EnrollDrivingSchoolActivity a = open();
        int[] fields = {R.id.edit_enroll_driving_school_real_name, R.id.edit_enroll_driving_school_college,
                R.id.edit_enroll_driving_school_student_id, R.id.edit_enroll_driving_school_card_id,
                R.id.edit_enroll_driving_school_mobile_phone_number};
        // Any non-empty value fills a field; only the phone field is changed later.
        for (int field : fields) {
            ((EditText) a.findViewById(field)).setText("1");
        }
        int[] slots = {R.id.img_enroll_driving_school_card_front, R.id.img_enroll_driving_school_card_back,
                R.id.img_enroll_driving_school_student_card_photo, R.id.img_enroll_driving_school_licence_photo};
        // Distinct sizes keep each gallery cache file name apart, ranging from 100,000 to 700,000
        // bytes.
        int[] sizes = {100_000, 600_000, 700_000, 200_000};
        String[] keys = new String[4];
        for (int i = 0; i < 4; i++) {
            // Before the fourth photo only three are uploaded, so submitting must be refused.
            if (i == 3) {
                refused(a);
            }
            // Odd indices, the card back and the licence photo, use the camera; the others use a
            // gallery pick.
            keys[i] = upload(a, slots[i], i % 2 == 1, sizes[i]);
        }
        ((EditText) a.findViewById(fields[4])).setText("");
        // An empty phone number is refused even with all four photos uploaded.
        refused(a);
        ((EditText) a.findViewById(fields[4])).setText("13900000000");

        shadowOf(a).clickMenuItem(R.id.action_enroll_driving_course_submit);
        BookBottledWaterActivityTest.confirmPayChannel();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DrivingSchoolCourseOrderDetail.class.getName(), detail.getComponent().getClassName());
        // The detail intent's orderId is a 1-based position in the server's driving orders.
        JsonObject order = StandInServer.orders("driving").get(detail.getIntExtra("orderId", 0) - 1);
        assertTrue(order.get("paid").getAsBoolean());
        String[] names = {"cardFrontImgUrl", "cardBackImgUrl", "studentCardPhotoUrl", "licencePhotoUrl"};
        for (int i = 0; i < 4; i++) {
            // Each stored URL must be the key under which that exact photo's bytes were uploaded.
            assertEquals(keys[i], order.get(names[i]).getAsString());
        }
    }

    @Test
    public void aGuestIsSentToSignIn() {
        // Nobody is signed in here, so submitting goes straight to sign-in.
        EnrollDrivingSchoolActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_enroll_driving_course_submit);
        assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRebuiltIsUploaded() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        Intent intent = new Intent(context(), EnrollDrivingSchoolActivity.class).putExtra("id", 1);
        ActivityController<EnrollDrivingSchoolActivity> first = Robolectric.buildActivity(EnrollDrivingSchoolActivity.class, intent).setup();
        waitUntil(() -> shows(first.get(), "C1 驾照班"));
        // The camera Intent, with its output path, is taken from the first screen before that
        // screen is destroyed.
        Intent camera = choose(first.get(), R.id.img_enroll_driving_school_licence_photo, true);
        Bundle saved = new Bundle();
        // State is saved and the first screen is torn down in lifecycle order, as when the system
        // rebuilds a screen while the camera is in front.
        first.saveInstanceState(saved).pause().stop().destroy();
        // The result reaches a new instance restored from the saved Bundle. The upload can only
        // happen if that instance still knows where the photo was written and which slot it fills.
        deliver(Robolectric.buildActivity(EnrollDrivingSchoolActivity.class, intent).setup(saved).get(), camera, 1000);
    }

    /**
     * The device's media provider, which a camera Intent's file:// output goes through before it
     * leaves the app; this scan answers with the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        /**
         * The remaining members answer with true, null or 0 and keep no state.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static EnrollDrivingSchoolActivity open() {
        Intent intent = new Intent(context(), EnrollDrivingSchoolActivity.class).putExtra("id", 1);
        EnrollDrivingSchoolActivity a = Robolectric.buildActivity(EnrollDrivingSchoolActivity.class, intent).setup().get();
        waitUntil(() -> shows(a, "C1 驾照班"));
        return a;
    }

    private static void refused(EnrollDrivingSchoolActivity a) {
        // Reset so the assertion reads the toast from this submit, not from an earlier one.
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.action_enroll_driving_course_submit);
        assertEquals("请检查是否有未填写的项或照片未上传", ShadowToast.getTextOfLatestToast());
    }

    private static String upload(EnrollDrivingSchoolActivity a, int slot, boolean capture, int size) throws Exception {
        return deliver(a, choose(a, slot, capture), size);
    }

    private static Intent choose(EnrollDrivingSchoolActivity a, int slot, boolean capture) {
        // The slot opens a dialog whose list row 0 picks from the gallery and row 1 takes a photo,
        // as the action check below confirms.
        a.findViewById(slot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, capture ? 1 : 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(capture ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
        return started;
    }

    private static String deliver(EnrollDrivingSchoolActivity a, Intent started, int size) throws Exception {
        boolean capture = MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction());
        // Random content keeps each photo's bytes distinct, so key() can find its upload by
        // comparing content.
        byte[] bytes = new byte[size];
        new Random().nextBytes(bytes);
        // A camera result carries no data, so the file must sit at the path the screen put in
        // EXTRA_OUTPUT. A gallery result points at a cache file named after the size.
        File file = capture ? new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(a.getCacheDir(), "photo" + size);
        // The output directory may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, capture ? null : new Intent().setData(Uri.fromFile(file)));
        // Seeing the bytes among the uploads is not enough: the wait also needs their key in
        // StandInServer.cdnHits().
        waitUntil(() -> key(bytes) != null && StandInServer.cdnHits().contains(key(bytes)));
        return key(bytes);
    }

    private static String key(byte[] bytes) {
        // Linear search over every upload by content; gives null while the bytes haven't arrived.
        for (Map.Entry<String, byte[]> e : StandInServer.uploads().entrySet()) {
            if (Arrays.equals(e.getValue(), bytes)) {
                return e.getKey();
            }
        }
        return null;
    }
}
