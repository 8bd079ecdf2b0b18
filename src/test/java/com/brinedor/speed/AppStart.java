package com.brinedor.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.speed.activity.MainSpeedActivity;
import com.brinedor.speed.constant.PrefKeys;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command, not a test (surefire leaves it out of the default run): starts the app
 * under Robolectric, its host here, with the local replacement server and the settings in place,
 * launches MainSpeedActivity, prints the texts on screen and writes target/start-screenshot.png.
 * The screen is 480x800, the screenshot's size, so the walls the code sizes from it fit the shot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server must already be listening when the activity starts its network work.
        LocalServer.start();
        // commit() writes synchronously, so the activity created next already reads 127.0.0.1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PrefKeys.pingHost, "127.0.0.1").commit();
        Activity activity = Robolectric.buildActivity(MainSpeedActivity.class).setup().get();
        // About 3 s in total, in 30 rounds: sleeping lets background threads finish, and idling
        // runs whatever they posted to the main thread.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay out the window for drawing, so it is measured exactly at the
        // screenshot's 480x800 before layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen texts:");
        printTexts(root);
        // Same size as the layout, so the whole window fills the image with no scaling.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, so only on-screen texts print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, in child order, so the texts print roughly top to bottom as laid
                // out.
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
