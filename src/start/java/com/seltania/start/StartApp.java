/*
 * Launches FirstRun under Robolectric with the launcher intent, then follows each activity start
 * it finds. For each start it builds the started activity from its intent and lets the main looper
 * run. When no further start is pending, it draws the last activity's window into a bitmap, writes
 * it as a PNG under target, and prints the activity's class name.
 */
package com.seltania.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import com.seltania.photosequencelite.FirstRun;

/**
 * Starts the app on its host, Robolectric, as the launcher would: FirstRun with the MAIN/LAUNCHER intent,
 * then each activity it opens, and saves the screen that shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(FirstRun.class, intent).setup().get();
        Intent next;
        // getNextStartedActivity consumes each start, so the loop ends once the current activity
        // starts nothing.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // The class is loaded by its component name and must be an Activity, or asSubclass
            // throws ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // Idling runs posted work, which can queue the next start before the loop checks
            // again.
            ShadowLooper.idleMainLooper();
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must have a nonzero size, since Bitmap.createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + activity.getClass().getName() + " (screen saved to " + png + ")");
    }
}
