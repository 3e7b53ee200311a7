/*
 * Starts the launcher with its product list from StandInServer and waits for five rows. It then
 * prints every visible text on screen and saves a rendering as a PNG. Next it opens the water,
 * store and driving-school screens from their rows and checks the user hub button. open() finds a
 * row by name, checks which screen type was started, and runs that screen until it shows the same
 * name.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher against the stand-in backend. Also the README's start command, which
 * prints what the screen shows and saves target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends StandInTestCase {

    @Test
    public void launcherListsWhatIsSoldAndOpensEachProductScreenAndTheUserHub() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list_main_products);
        // getChildCount counts laid-out row views, so five means the rows are on screen, not just
        // in the adapter.
        waitUntil(() -> list.getChildCount() == 5);

        View screen = main.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        describe(screen, text);
        System.out.println("Launcher shows:" + text);
        // The native graphics mode is what makes this draw real pixels. The bitmap takes the decor
        // view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory doesn't exist.
        try (OutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        open(main, list, "农夫山泉 18.9L", BookBottledWaterActivity.class);
        open(main, list, "可口可乐", ItemDetailActivity.class);
        open(main, list, "C1 驾照班", EnrollDrivingSchoolActivity.class);

        main.findViewById(R.id.btn_main_user).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void open(MainActivity main, ListView list, String name, Class<? extends Activity> screen) {
        int row = 0;
        // Matching the name plus a space stops a name from matching a longer one that it prefixes.
        while (!list.getItemAtPosition(row).toString().startsWith(name + " ")) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity product = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> shows(product, name));
        assertTrue(shows(product, name));
    }

    private static void describe(View view, StringBuilder text) {
        // EditTexts and Buttons are TextViews too, so their text is included; hidden views and
        // empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
