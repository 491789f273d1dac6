/*
 * Shared Robolectric setup for the photo sequence tests. mountStorage mounts a shadow external
 * card with fixed free space and resets the SequenceManager singleton. makeSequence then writes
 * real JPEG frames into a sequence folder under that card. runTasksInline and idle make AsyncTask
 * work and main-looper posts run on the test thread. mountStorage is meant to run first in each
 * test, so the card reads as mounted and nothing from an earlier test is held.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** What the tests share: a mounted card, sequences of real JPEG frames, tasks run in line. */
public final class TestSupport {
    private TestSupport() {}

    /** Mounts the external storage with about 2 GB free, and returns its root. */
    public static File mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // The arguments are 2^20 blocks in all, with 2^19 of them free and available. At the
        // shadow's 4096-byte block size that is 2^19 × 4096 = 2 GiB free.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        // The singleton outlives a single test, so it is released here to keep one test's
        // sequences out of the next.
        SequenceManager.getInstance().releaseAll();
        return root;
    }

    /** The folder of the sequence (session) with this name. */
    public static File sequenceDir(String name) {
        return new File(Environment.getExternalStorageDirectory(), "data/PhotoSequencePro/PhotoFrames/" + name);
    }

    /** Writes frames PS000.jpg... as real JPEGs, frame i filled with colour(i). */
    public static File makeSequence(String name, int count, int width, int height) throws IOException {
        File dir = sequenceDir(name);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour(i));
            // %03d gives PS000.jpg to PS999.jpg. From frame 1000 on the number has four digits.
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("PS%03d.jpg", i)))) {
                // JPEG at quality 95 is lossy, so decoded pixels come near colour(i) but need not
                // equal it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return dir;
    }

    /** A colour per frame that tells the frames apart: red, green, blue, then darker. */
    public static int colour(int i) {
        // The level drops by 40 every three frames. For example, i = 4 gives level 215, and 4 % 3
        // = 1 picks green, so rgb(0, 215, 0). The level stays within 0..255 only for i up to 20.
        int level = 255 - 40 * (i / 3);
        return Color.rgb(i % 3 == 0 ? level : 0, i % 3 == 1 ? level : 0, i % 3 == 2 ? level : 0);
    }

    /** AsyncTasks run their background work on the calling thread from now on. */
    public static void runTasksInline() {
        // Runnable::run executes each task's background work at once on the thread that calls
        // execute. Anything the task posts to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs everything due on the main looper. */
    public static void idle() {
        // In paused looper mode, posted work does not run until the looper is idled.
        ShadowLooper.idleMainLooper();
    }
}
