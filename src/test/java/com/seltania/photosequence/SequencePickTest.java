/*
 * Robolectric tests for SequencePick, which shows only frames min..max of a sequence and returns a
 * chosen absolute frame index. The request gives the session name, the current index, a min..max
 * window and a layout slot. setUp writes a six-frame sequence, and open() builds the activity from
 * request() and idles until loading ends. Tests check the SequenceManager cache, the strip's
 * selection, the pause and resume cycle, and the result intent. The result carries pick_idx, which
 * is the strip position plus min, and layout_idx, which is the slot echoed back.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import com.seltania.recycledgallery.RecycledGallery;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SequencePickTest {
    /**
     * A numeric timestamp name, like the gallery's folders.
     */
    static final String NAME = "1300000000000";
    ActivityController<SequencePick> controller;

    @Before
    public void setUp() throws IOException {
        TestSupport.mountStorage();
        // Six frames, PS000 to PS005, each 120x90, so every window used below (2..4, 0..4) lies
        // inside the sequence.
        TestSupport.makeSequence(NAME, 6, 120, 90);
        TestSupport.runTasksInline();
    }

    /** The extras SequenceEdit.onClick sends for layout slot 1 showing frame 3 between frames 2 and 4. */
    static Intent request(int current, int min, int max) {
        // The layout slot is always 1 here, so the result's layout_idx must come back as 1.
        return new Intent(RuntimeEnvironment.getApplication(), SequencePick.class).putExtra("session_name", NAME)
                .putExtra("sequence_idx", current).putExtra("sequence_idx_min", min)
                .putExtra("sequence_idx_max", max).putExtra("sequence_layout_idx", 1);
    }

    SequencePick open(int current, int min, int max) {
        controller = Robolectric.buildActivity(SequencePick.class, request(current, min, max)).setup();
        TestSupport.idle();
        return controller.get();
    }

    static void assertColour(int expected, Bitmap b) {
        // Only the centre pixel is sampled, away from the image edges.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // JPEG compression shifts colours, so each channel may differ by less than 24. For
        // example, an expected red of 255 accepts 232 to 255.
        assertTrue(Math.abs(Color.red(c) - Color.red(expected)) < 24 && Math.abs(Color.green(c) - Color.green(expected)) < 24
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 24);
    }

    // Job 8: loads only frames min..max, current selected, choosing another and the right button returns it.
    @Test
    public void pickingAFrameReturnsItsAbsoluteIndexAndTheLayoutSlot() {
        SequencePick pick = open(3, 2, 4);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        BitmapCache cache = SequenceManager.getInstance().getSequence(NAME);
        // Only frames 2, 3 and 4 are cached, so cache index 0 is PS002. Indexes inside the
        // activity are relative to min.
        assertEquals(3, cache.size());
        assertTrue(cache.getFramePath(0).endsWith("PS002.jpg"));
        RecycledGallery strip = pick.findViewById(ViewIds.pickGallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(3, strip.getAdapter().getCount());
        // Current 3 minus min 2 gives strip position 1.
        assertEquals(1, strip.getSelectedItemPosition());
        // Frame 0 of the cache must carry frame 2's colour, which shows that the right file was
        // loaded and not just the right name.
        assertColour(TestSupport.colour(2), cache.getFrameBitmap(0));

        strip.setSelection(2);
        TestSupport.idle();
        pick.findViewById(ViewIds.pickRightButton).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Strip position 2 plus min 2 gives absolute index 4.
        assertEquals(4, shadowOf(pick).getResultIntent().getIntExtra("pick_idx", -1));
        assertEquals(1, shadowOf(pick).getResultIntent().getIntExtra("layout_idx", -1));
    }

    // Job 8: the left button goes back with no result.
    @Test
    public void theLeftButtonGoesBackWithoutAResult() {
        SequencePick pick = open(3, 2, 4);
        pick.findViewById(ViewIds.pickLeftButton).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        // Cancelling sets no result intent at all.
        assertNull(shadowOf(pick).getResultIntent());
    }

    // Job 8: after a pause and resume the strip is loaded and shown again.
    @Test
    public void theStripShowsAgainAfterPauseAndResume() {
        SequencePick pick = open(3, 2, 4);
        RecycledGallery strip = pick.findViewById(ViewIds.pickGallery);
        controller.pause();
        // Pause hides the strip and drops the sequence from the manager. Resume must therefore
        // load it again.
        assertEquals(View.GONE, strip.getVisibility());
        assertNull(SequenceManager.getInstance().getSequence(NAME));
        controller.resume();
        TestSupport.idle();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(strip.isEnabled());
        assertEquals(3, strip.getAdapter().getCount());
        // The reload restores the current frame at position 1, not position 0.
        assertEquals(1, strip.getSelectedItemPosition());
    }

    // Rule: only a tap on the item already selected confirms; a tap on another one does nothing.
    @Test
    public void onlyATapOnTheSelectedFrameConfirms() {
        // With current 2 and min 2, the selected position is 0.
        SequencePick pick = open(2, 2, 4);
        RecycledGallery strip = pick.findViewById(ViewIds.pickGallery);
        // A tap on position 1, which is not selected, must not finish.
        strip.performItemClick(strip.getChildAt(1 - strip.getFirstVisiblePosition()), 1, 3);
        assertFalse(pick.isFinishing());
        strip.performItemClick(strip.getSelectedView(), 0, 2);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // A tap on the selected position 0 returns 0 + 2 = 2.
        assertEquals(2, shadowOf(pick).getResultIntent().getIntExtra("pick_idx", -1));
    }

    // Rule: indexes out of order (current outside min..max, or any negative) finish at once with no result.
    @Test
    public void invalidIndexesFinishAtOnce() {
        // The cases are: current above max, current below min, min above max, and a negative
        // current.
        int[][] bad = {{5, 2, 4}, {1, 2, 4}, {3, 4, 2}, {-1, 0, 4}};
        for (int[] b : bad) {
            // Only create() runs, because the check happens in onCreate. A null gallery view shows
            // the layout was never set.
            SequencePick pick = Robolectric.buildActivity(SequencePick.class, request(b[0], b[1], b[2])).create().get();
            assertTrue(pick.isFinishing());
            assertNull(pick.findViewById(ViewIds.pickGallery));
        }
    }
}
