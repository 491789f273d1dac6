/*
 * Robolectric tests for the lite layout editor, run on a generated ten-frame session. Each test
 * checks the editor's package fields (layoutIndex, imageIndices, imageRects, flipSide) against the
 * pixels of the composed preview or saved image. Every test starts with open(), which builds the
 * activity through its lifecycle after setUp has prepared storage and the sequence. The helpers
 * convert the editor's normalised cell rectangles into bitmap pixels or view touch points, and
 * simulate list choices, gestures and picker results. Picker results are always delivered between
 * pause and resume, the order a returning activity sees.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.ads.AdView;
import com.seltania.photosequencelite.PhotoSequenceLite;
import com.seltania.photosequencelite.SequenceEditAds;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The layout editor (lite build: SequenceEditAds) on a session of ten 64x48 frames, frame i filled with colour(i). */
@RunWith(RobolectricTestRunner.class)
public class SequenceEditTest {
    /**
     * Passed as the "session_name" extra. It also starts the saved layout file name and is the
     * value expected under LastSelectedLayoutSequenceName.
     */
    static final String SESSION = "1300000000000";
    /**
     * Kept so tests can pause, resume or destroy the activity around results; every open()
     * replaces it.
     */
    ActivityController<SequenceEditAds> controller;
    /**
     * Typed as SequenceEdit so tests can read its package fields; the SequenceEditAds instance
     * assigned here is therefore a subclass of it.
     */
    SequenceEdit edit;

    /**
     * Runs before each test; a test needing another session (a larger or empty one) creates it
     * itself before opening.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.mountStorage();
        TestSupport.makeSequence(SESSION, 10, 64, 48);
        TestSupport.runTasksInline();
    }

    private SequenceEdit open(String session) {
        // setup() takes the activity through create, start and resume, and the idle call lets its
        // start-up work finish before any field is read.
        controller = Robolectric.buildActivity(SequenceEditAds.class, new Intent().putExtra("session_name", session)).setup();
        TestSupport.idle();
        return edit = controller.get();
    }

    private Bitmap preview(int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) edit.findViewById(id)).getDrawable()).getBitmap();
    }

    private static int pixel(Bitmap b, float fx, float fy) {
        // Maps fractions 0..1 onto the last pixel index, so 1 stays inside the bitmap; on 128x192,
        // (0.25, 0.125) reads pixel (31, 23).
        return b.getPixel((int) (fx * (b.getWidth() - 1)), (int) (fy * (b.getHeight() - 1)));
    }

    private static void assertColour(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by under 20 and alpha is ignored, so small colour shifts from
        // scaling or compression do not fail the check.
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 20
                && Math.abs(Color.green(expected) - Color.green(actual)) < 20
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 20);
    }

    /** Every cell of the preview shows the frame its slot holds. */
    private void assertCellsShowFrames(Bitmap b) {
        // imageRects and imageIndices are parallel lists: entry k of each describes the same slot,
        // so each cell's centre must show colour(frame in slot k).
        for (int k = 0; k < edit.imageRects.size(); k++) {
            RectF r = (RectF) edit.imageRects.get(k);
            assertColour(TestSupport.colour((Integer) edit.imageIndices.get(k)), pixel(b, r.centerX(), r.centerY()));
        }
    }

    private ListView openList(int buttonId, int listId) {
        // Clicking the toolbar button opens its panel; the list is looked up only after idling.
        edit.findViewById(buttonId).performClick();
        TestSupport.idle();
        return edit.findViewById(listId);
    }

    private static void choose(ListView list, int pos) {
        // Builds a fresh row view for the click and passes the position as the row id too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        TestSupport.idle();
    }

    private static void touch(View v, float... xyPairs) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xyPairs.length; i += 2) {
            // The first pair is DOWN, the last is UP and the rest are MOVE: three pairs give DOWN,
            // MOVE, UP; two identical pairs make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xyPairs.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time, so they form one gesture. Event time advances 20 ms
            // per pair because i steps by 2. Coordinates are relative to v.
            MotionEvent ev = MotionEvent.obtain(down, down + 10 * i, action, xyPairs[i], xyPairs[i + 1], 0);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
        TestSupport.idle();
    }

    /** Taps cell k of the shown preview where the picture shows it, fx across the cell and halfway down. */
    private void tapCell(int k, float fx) {
        // Always the first preview image, so the helper is only meaningful while the flipper shows
        // it.
        ImageView v = edit.findViewById(R.id.preview_image_1);
        RectF r = (RectF) edit.imageRects.get(k);
        // Normalised cell coordinates times the drawable's intrinsic size give drawable pixels;
        // for cell 2 of the default layout, rect (0, 0.25, 1, 0.75) on 128x192 with fx 0.5 gives
        // (64, 96).
        float[] p = {(r.left + fx * r.width()) * v.getDrawable().getIntrinsicWidth(), r.centerY() * v.getDrawable().getIntrinsicHeight()};
        // The image matrix maps drawable pixels into the view's content area. It does not include
        // padding, so padding is added afterwards.
        v.getImageMatrix().mapPoints(p);
        touch(v, p[0] + v.getPaddingLeft(), p[1] + v.getPaddingTop(), p[0] + v.getPaddingLeft(), p[1] + v.getPaddingTop());
    }

    private void tapCell(int k) {
        tapCell(k, 0.5f);
    }

    /** Taps the middle of the view where it shows in the window, as a finger would. */
    private void tapOnScreen(View target) {
        int[] at = new int[2];
        // Window coordinates are sent to the decor view so the touch goes through normal
        // hit-testing, reaching whatever view really lies at that spot rather than calling
        // performClick directly.
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        touch(edit.getWindow().getDecorView(), x, y, x, y);
    }

    private static Intent pickResult(int pick, int slot) {
        // Extras the editor reads back from the picker: the chosen frame and the slot it fills.
        return new Intent().putExtra("pick_idx", pick).putExtra("layout_idx", slot);
    }

    private static File layoutFile(String layoutName) {
        // The saved layout image is named session + "_" + layout name, so the default layout of
        // this session writes SESSION_2x1x2.jpg.
        return new File(Environment.getExternalStorageDirectory(), "data/PhotoSequencePro/SequenceLayout/" + SESSION + "_" + layoutName + ".jpg");
    }

    private static SharedPreferences prefs() {
        // The editor keeps its last chosen layout in the application's default shared preferences.
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    // ---- Jobs ----

    @Test
    public void openComposesTheDefaultLayoutInTheFlipperWithAnAd() {
        // The default index 6 is "2x1x2" in the list order; its five slots spread over ten frames
        // as k*10/5 = 0, 2, 4, 6, 8.
        open(SESSION);
        assertFalse(edit.isFinishing());
        assertEquals(6, edit.layoutIndex);
        assertEquals(Arrays.asList(0, 2, 4, 6, 8), edit.imageIndices);
        ViewFlipper flipper = edit.findViewById(R.id.preview_flipper);
        // The flipper starts on its first image.
        assertEquals(edit.findViewById(R.id.preview_image_1), flipper.getCurrentView());
        // 2x1x2 of 64x48 frames is 128x192: two small cells, one double-size cell, two small cells.
        Bitmap b = preview(R.id.preview_image_1);
        assertEquals(128f / 192f, (float) b.getWidth() / b.getHeight(), 0.01f);
        assertEquals(16, edit.sequence.getMicroThumbnail(0).getWidth()); // previewed from micro thumbnails: a quarter of each side
        // The middle cell is 128x96 with 48-pixel rows above and below it, so it spans 48/192 =
        // 0.25 to 144/192 = 0.75 of the height.
        assertEquals(new RectF(0f, 0.25f, 1f, 0.75f), edit.imageRects.get(2));
        assertColour(TestSupport.colour(0), pixel(b, 0.25f, 0.125f));
        assertColour(TestSupport.colour(2), pixel(b, 0.75f, 0.125f));
        assertColour(TestSupport.colour(4), pixel(b, 0.5f, 0.5f));
        assertColour(TestSupport.colour(6), pixel(b, 0.25f, 0.875f));
        assertColour(TestSupport.colour(8), pixel(b, 0.75f, 0.875f));
        LinearLayout ads = edit.findViewById(R.id.ads_bar);
        // The ad bar holds exactly one child.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void choosingALayoutRecomposesThePreviewAndIsKept() {
        open(SESSION);
        ListView list = openList(R.id.layout_button, R.id.layout_list);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_panel).getVisibility());
        // Positions in this list are the layoutIndex values.
        String[] names = {"1x2", "2x1", "2x2", "1x3", "3x1", "4x1", "2x1x2", "3x1x3", "3x3"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(ViewIds.title)).getText().toString());
            assertTrue(((ImageView) row.findViewById(ViewIds.icon)).getDrawable() != null);
        }
        // Position 8, "3x3": nine slots take frames k*10/9 = 0..8, and three by three 64x48 frames
        // make 192x144.
        choose(list, 8);
        assertEquals(8, edit.layoutIndex);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), edit.imageIndices);
        Bitmap b = preview(R.id.preview_image_1);
        assertEquals(192f / 144f, (float) b.getWidth() / b.getHeight(), 0.01f);
        assertCellsShowFrames(b);

        // Destroying the activity stores the layout name and its session, and reopening the same
        // session restores both the layout and its frames.
        controller.pause().stop().destroy();
        assertEquals("3x3", prefs().getString("LastSelectedLayout", null));
        assertEquals(SESSION, prefs().getString("LastSelectedLayoutSequenceName", null));
        open(SESSION);
        assertEquals(8, edit.layoutIndex);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), edit.imageIndices);
    }

    @Test
    public void choosingABorderDrawsItOverEveryCell() throws Exception {
        // The preview is built from micro thumbnails (a quarter of each side): 256x192 frames give 64x48 cells.
        TestSupport.makeSequence("1300000200000", 10, 256, 192);
        open("1300000200000");
        ListView list = openList(R.id.border_button, R.id.border_list);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.border_panel).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("White", ((TextView) list.getAdapter().getView(1, null, list).findViewById(ViewIds.title)).getText().toString());
        // Edge colour by list position; position 0, "None", has no edge, so its entry is never
        // read.
        int[] edge = {-1, Color.WHITE, Color.BLACK};
        // "None" comes last, so the check covers removing a border that was already drawn.
        for (int pos : new int[] {1, 2, 0}) {
            choose(list, pos);
            Bitmap b = preview(R.id.preview_image_1);
            for (int k = 0; k < edit.imageRects.size(); k++) {
                RectF r = (RectF) edit.imageRects.get(k);
                int frame = TestSupport.colour((Integer) edit.imageIndices.get(k));
                // Just inside the cell's left edge: the border (8 px stroke on a 64x48 cell), or the frame for "None".
                int x = (int) (r.left * b.getWidth()) + 2;
                // A row halfway down the cell, away from the top and bottom borders.
                int y = (int) (r.centerY() * b.getHeight());
                assertColour(pos == 0 ? frame : edge[pos], b.getPixel(x, y));
                assertColour(frame, pixel(b, r.centerX(), r.centerY()));
            }
        }
    }

    @Test
    public void swipingFlipsToTheNextAndPreviousLayout() {
        open(SESSION);
        ViewFlipper flipper = edit.findViewById(R.id.preview_flipper);
        // A 200-pixel right-to-left swipe moves to the next layout, 7 ("3x1x3"), drawn on the
        // second image; three by five frames give 192x240.
        touch(edit.findViewById(R.id.preview_image_1), 250, 100, 150, 100, 50, 100);
        assertEquals(7, edit.layoutIndex);
        assertEquals(edit.findViewById(R.id.preview_image_2), flipper.getCurrentView());
        Bitmap b = preview(R.id.preview_image_2);
        assertEquals(192f / 240f, (float) b.getWidth() / b.getHeight(), 0.01f);
        assertCellsShowFrames(b);
        // Swiping left-to-right goes back to layout 6 and flips to the first image again, which
        // flipSide 0 records.
        touch(edit.findViewById(R.id.preview_image_2), 50, 100, 150, 100, 250, 100);
        assertEquals(6, edit.layoutIndex);
        assertEquals(0, edit.flipSide);
        assertEquals(edit.findViewById(R.id.preview_image_1), flipper.getCurrentView());
        assertEquals(128f / 192f, (float) preview(R.id.preview_image_1).getWidth() / preview(R.id.preview_image_1).getHeight(), 0.01f);
    }

    @Test
    public void pickingAFrameForACellOpensThePickerOnItsRangeAndAppliesTheResult() {
        open(SESSION);
        // Tapping the middle cell (slot 2, frame 4) starts the picker for a result, its range
        // bounded by the neighbouring slots' frames 2 and 6.
        tapCell(2);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SequencePick.class.getName(), pick.getComponent().getClassName());
        assertEquals(SESSION, pick.getStringExtra("session_name"));
        assertEquals(4, pick.getIntExtra("sequence_idx", -1));
        assertEquals(2, pick.getIntExtra("sequence_idx_min", -1));
        assertEquals(6, pick.getIntExtra("sequence_idx_max", -1));
        assertEquals(2, pick.getIntExtra("sequence_layout_idx", -1));
        // Pausing before the result and resuming after it keeps onActivityResult ahead of
        // onResume, as on a device.
        controller.pause();
        // Frame 5 chosen for slot 2 replaces frame 4 in the middle cell.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, pickResult(5, 2));
        controller.resume();
        TestSupport.idle();
        assertEquals(Arrays.asList(0, 2, 5, 6, 8), edit.imageIndices);
        assertColour(TestSupport.colour(5), pixel(preview(R.id.preview_image_1), 0.5f, 0.5f));
    }

    // Rule under picking: a tap near either side of a cell picks that cell, not its neighbour.
    @Test
    public void tapsNearTheSidesOfEachCellPickThatCell() {
        open(SESSION);
        // Layout 7 puts seven cells in three columns, so taps at 10% and 90% of a cell's width
        // land close to a neighbour.
        choose(openList(R.id.layout_button, R.id.layout_list), 7);
        for (int k = 0; k < edit.imageRects.size(); k++) {
            for (float fx : new float[] {0.1f, 0.9f}) {
                tapCell(k, fx);
                assertEquals(k + " at " + fx, k, shadowOf(edit).getNextStartedActivityForResult().intent.getIntExtra("sequence_layout_idx", -1));
            }
        }
    }

    @Test
    public void saveAndShareAreFullVersionOnlyAndBuyOpensTheProPage() {
        // Each case is a toolbar button id and the message of the dialog it must show.
        Object[][] cases = {{R.id.save_button, "Saving layouts is in the full version only."},
                {R.id.share_button, "Sharing layouts is in the full version only."}};
        for (Object[] c : cases) {
            // A fresh activity per case, because accepting the dialog finishes the previous one.
            open(SESSION);
            tapOnScreen(edit.findViewById((Integer) c[0]));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[1], shadowOf(dialog).getMessage().toString());
            // The positive button starts a VIEW intent for the full version page and finishes the
            // editor.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            Intent market = shadowOf(edit).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals(Uri.parse("http://market.android.com/details?id=com.seltania.photosequencepro"), market.getData());
            assertTrue(edit.isFinishing());
            // Nothing is written: the layout directory is never created.
            assertFalse(layoutFile("2x1x2").getParentFile().exists());
        }
    }

    @Test
    public void savingWritesTheComposedImageAndSharingSendsIt() {
        open(SESSION);
        // The code the lite check guards, as the pro build reaches it.
        new SaveLayoutTask(edit).execute(false, null, null);
        // execute's first argument picks the action: false saves, true shares.
        TestSupport.idle();
        File file = layoutFile("2x1x2");
        assertTrue(file.exists());
        assertEquals("Layout saved to the SD card", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved image is built from full-size frames, so the default layout is 2x1x2 of 64x48
        // = 128x192, unlike the micro-thumbnail preview.
        assertEquals(128, saved.getWidth());
        assertEquals(192, saved.getHeight());
        assertColour(TestSupport.colour(0), pixel(saved, 0.25f, 0.125f));
        assertColour(TestSupport.colour(4), pixel(saved, 0.5f, 0.5f));
        assertColour(TestSupport.colour(8), pixel(saved, 0.75f, 0.875f));

        // Sharing sends a chooser that wraps ACTION_SEND with the saved file as the stream.
        new SaveLayoutTask(edit).execute(true, null, null);
        TestSupport.idle();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The last cell's frame, then the first one's, gone from the card: the save fails with dialog 2.
        for (String frame : new String[] {"PS008.jpg", "PS000.jpg"}) {
            assertTrue(new File(TestSupport.sequenceDir(SESSION), frame).delete());
            new SaveLayoutTask(edit).execute(false, null, null);
            TestSupport.idle();
            // PS008 and PS000 hold slots 4 and 0. Either one missing shows dialog 2, which is
            // dismissed so the next pass sees it shown anew.
            assertTrue(shadowOf(edit).getDialogById(2).isShowing());
            edit.dismissDialog(2);
        }
    }

    @Test
    public void backReturnsToTheCameraScreen() {
        open(SESSION);
        edit.findViewById(R.id.back_button).performClick();
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(PhotoSequenceLite.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(edit.isFinishing());
    }

    // ---- Rules and error paths ----

    @Test
    public void everyLayoutSpreadsItsSlotsAndTilesTheGrid() {
        open(SESSION);
        ListView list = openList(R.id.layout_button, R.id.layout_list);
        // slots, width and height in frame units
        int[][] shapes = {{2, 1, 2}, {2, 2, 1}, {4, 2, 2}, {3, 1, 3}, {3, 3, 1}, {4, 4, 1}, {5, 2, 4}, {7, 3, 5}, {9, 3, 3}};
        // Rows follow the list order, so row i is layout position i.
        for (int i = 0; i < shapes.length; i++) {
            choose(list, i);
            int slots = shapes[i][0];
            assertEquals(slots, edit.imageIndices.size());
            for (int k = 0; k < slots; k++) {
                // Slots take frames k*10/slots by integer division; seven slots give 0, 1, 2, 4,
                // 5, 7, 8.
                assertEquals(k * 10 / slots, edit.imageIndices.get(k));
            }
            Bitmap b = preview(R.id.preview_image_1);
            // The width-to-height ratio follows from the frame units: 3x1x3 is 3 frames wide and 5
            // high, 192/240.
            assertEquals(64f * shapes[i][1] / (48f * shapes[i][2]), (float) b.getWidth() / b.getHeight(), 0.02f);
            float area = 0;
            for (int k = 0; k < slots; k++) {
                RectF r = (RectF) edit.imageRects.get(k);
                area += r.width() * r.height();
                assertTrue(new RectF(0, 0, 1, 1).contains(r));
                for (int m = 0; m < k; m++) {
                    RectF o = (RectF) edit.imageRects.get(m);
                    // Cells may share edges but must not overlap in area.
                    assertFalse(RectF.intersects(r, o) && r.left < o.right && o.left < r.right && r.top < o.bottom && o.top < r.bottom);
                }
            }
            // Cells that lie inside the unit square, do not overlap and add up to area 1 tile it
            // exactly.
            assertEquals(1f, area, 0.001f);
            assertCellsShowFrames(b);
        }
        choose(list, 7);
        // The 3x1x3 middle cell covers rows 1 to 4 of 5, so its top is 0.2 and its bottom 0.8.
        assertEquals(new RectF(0f, 0.2f, 1f, 0.8f), edit.imageRects.get(3));
    }

    @Test
    public void pickRangesStopAtTheSequenceEndsAndBadResultsAreIgnored() {
        open(SESSION);
        // A click with no touch position starts nothing.
        edit.onClick(edit.findViewById(R.id.preview_image_1));
        assertNull(shadowOf(edit).getNextStartedActivity());
        // The first slot's range runs from frame 0 to the next slot's frame 2. The last slot's
        // range runs from the previous slot's frame 6 to frame 9, the sequence's end.
        tapCell(0);
        Intent first = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(0, first.getIntExtra("sequence_idx_min", -1));
        assertEquals(2, first.getIntExtra("sequence_idx_max", -1));
        tapCell(4);
        Intent last = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(6, last.getIntExtra("sequence_idx_min", -1));
        assertEquals(9, last.getIntExtra("sequence_idx_max", -1));
        controller.pause();
        // A cancelled result and a slot index of -1 both leave the slots unchanged.
        shadowOf(edit).receiveResult(last, Activity.RESULT_CANCELED, pickResult(9, 4));
        shadowOf(edit).receiveResult(last, Activity.RESULT_OK, pickResult(9, -1));
        controller.resume();
        TestSupport.idle();
        assertEquals(Arrays.asList(0, 2, 4, 6, 8), edit.imageIndices);
        // A picked slot outside the restored layout falls back to the computed one.
        controller.pause();
        shadowOf(edit).receiveResult(last, Activity.RESULT_OK, pickResult(3, 7));
        controller.resume();
        TestSupport.idle();
        assertEquals(Arrays.asList(0, 2, 4, 6, 8), edit.imageIndices);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theKeptLayoutIsRestoredOnlyForItsOwnSession() {
        // A kept layout recorded for another session, with frames of its own.
        prefs().edit().putString("LastSelectedLayout", "1x3").putString("LastSelectedLayoutSequenceName", "other")
                .putString("LastSelectedLayoutConfiguration", "[9, 9, 9]").commit();
        open(SESSION);
        // The layout name is kept, but another session's frames are not.
        assertEquals(3, edit.layoutIndex);
        // "1x3" is position 3; its three slots are computed as 0, 3, 6 instead of taking the
        // stored frames.
        assertEquals(Arrays.asList(0, 3, 6), edit.imageIndices);
        controller.pause().stop().destroy();
        // A layout name the list does not contain, stored for this session.
        prefs().edit().putString("LastSelectedLayout", "5x5").putString("LastSelectedLayoutSequenceName", SESSION)
                .putString("LastSelectedLayoutConfiguration", "[1, 2]").commit();
        open(SESSION);
        // Unknown name: the default layout, computed, since two frames cannot fill it.
        assertEquals(6, edit.layoutIndex);
        assertEquals(Arrays.asList(0, 2, 4, 6, 8), edit.imageIndices);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void swipesThatAreTooShortTooSteepOrPastTheEndsChangeNothing() {
        open(SESSION);
        View v = edit.findViewById(R.id.preview_image_1);
        // 90 pixels in all is too short to count as a swipe.
        touch(v, 250, 100, 200, 100, 160, 100);
        // 200 pixels across but 300 down is too steep to count as a swipe.
        touch(v, 250, 100, 150, 250, 50, 400);
        assertEquals(6, edit.layoutIndex);
        assertEquals(0, edit.flipSide);
        // Layout 8 is the last, so a swipe to the next one does nothing; likewise layout 0 has no
        // previous one.
        choose(openList(R.id.layout_button, R.id.layout_list), 8);
        touch(v, 250, 100, 150, 100, 50, 100);
        assertEquals(8, edit.layoutIndex);
        choose(edit.findViewById(R.id.layout_list), 0);
        touch(v, 50, 100, 150, 100, 250, 100);
        assertEquals(0, edit.layoutIndex);
        assertEquals(0, edit.flipSide);
    }

    @Test
    public void onlyOnePanelIsOpenAndSavingClosesThem() {
        open(SESSION);
        View layoutPanel = edit.findViewById(R.id.layout_panel);
        View borderPanel = edit.findViewById(R.id.border_panel);
        View layoutButton = edit.findViewById(R.id.layout_button);
        assertEquals(View.GONE, layoutPanel.getVisibility());
        layoutButton.performClick();
        // An open panel's button gets a background, and closing the panel clears it to null.
        assertTrue(layoutButton.getBackground() != null);
        layoutButton.performClick();
        assertEquals(View.GONE, layoutPanel.getVisibility());
        assertNull(layoutButton.getBackground());
        layoutButton.performClick();
        // Opening the border panel closes the layout panel, so only one is ever open.
        edit.findViewById(R.id.border_button).performClick();
        assertEquals(View.GONE, layoutPanel.getVisibility());
        assertEquals(View.VISIBLE, borderPanel.getVisibility());
        // Saving closes any open panel and clears its button's background.
        new SaveLayoutTask(edit).execute(false, null, null);
        TestSupport.idle();
        assertEquals(View.GONE, borderPanel.getVisibility());
        assertNull(edit.findViewById(R.id.border_button).getBackground());
    }

    @Test
    public void anEmptyOrFramelessSessionClosesTheEditor() {
        // An activity that finishes in onCreate goes no further through its lifecycle.
        assertTrue(Robolectric.buildActivity(SequenceEditAds.class, new Intent().putExtra("session_name", "")).create().get().isFinishing());
        // A session directory holding no frames also closes the editor.
        TestSupport.sequenceDir("1300000000001").mkdirs();
        assertTrue(open("1300000000001").isFinishing());
    }
}
