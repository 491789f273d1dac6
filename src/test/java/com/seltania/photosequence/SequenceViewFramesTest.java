/*
 * Tests for the sequence viewer that drive work on its GL thread. Each test writes sequence
 * folders and opens the activity with a session_name extra, then alternates main-looper idles with
 * tasks sent to the GL thread through gl(). gl() waits on a latch and rethrows any failure, so
 * engine errors fail the test. draw() plays the part of one device frame, and reflection reads
 * private engine fields such as bitmap, currentEffect and effects. The quick bar is found as the
 * latest PopupWindow and its rows are matched by title text, while alerts are matched by title or
 * message.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.seltania.photosequencelite.PhotoSequenceLite;
import com.seltania.photosequencelite.SequenceEditAds;
import com.seltania.photosequencelite.SequenceViewFramesAds;
import com.seltania.shader.PassthroughFilter;
import com.seltania.shader.SepiaFilter;
import com.seltania.utils.DebugManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The sequence viewer (lite build: SequenceViewFramesAds), its effects engine driven on its own GL thread. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SequenceViewFramesTest.GlLimits.class)
public class SequenceViewFramesTest {
    /** The GL limits a device reports (texture, renderbuffer, varyings); the host's glGetIntegerv reads 0. */
    @Implements(GLES20.class)
    public static class GlLimits extends ShadowGLES20 {
        /**
         * Static and read from the GL thread. setUp sets it back to 2048, and one test lowers it
         * to 16 so that 64x48 frames exceed it.
         */
        static int limit;

        @Implementation
        protected static void glGetIntegerv(int name, int[] values, int offset) {
            // The same value is written for every queried name, so every limit the engine reads
            // equals limit.
            values[offset] = limit;
        }
    }

    private final List<String> events = GoogleAnalyticsTracker.getInstance().events;
    /**
     * The activity opened most recently. Each open() replaces it, and all helpers act on it.
     */
    private SequenceViewFrames v;

    @Before
    public void setUp() {
        TestSupport.mountStorage();
        TestSupport.runTasksInline();
        // 2048 is well above the 64x48 test frames, so the size check passes unless a test lowers
        // it.
        GlLimits.limit = 2048;
        events.clear();
    }

    // ---- helpers

    private SequenceViewFrames open(String session) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the lite subclass with only the session name, for a session whose folder already
        // exists.
        return open(new Intent(app, SequenceViewFramesAds.class).putExtra("session_name", session));
    }

    private SequenceViewFrames open(Intent intent) throws Exception {
        // setup() runs the lifecycle to resumed, and the idle delivers posted UI work.
        v = Robolectric.buildActivity(SequenceViewFramesAds.class, intent).setup().get();
        TestSupport.idle();
        // The GL queue runs in order, so an empty task waits for everything startup queued on the
        // GL thread.
        gl(() -> {});
        return v;
    }

    private SequenceViewFrames open(String session, int frames) throws Exception {
        // Frames are 64x48, which is smaller than the GL limit set in setUp.
        TestSupport.makeSequence(session, frames, 64, 48);
        return open(session);
    }

    /** Runs r on the GL thread after everything queued before it, then delivers what the engine sent. */
    private void gl(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array, because the lambda may only capture effectively final locals. It
        // carries the throwable back to the test thread.
        Throwable[] failure = new Throwable[1];
        v.glView.queueEvent(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        // The 20-second bound turns a hung GL thread into a test failure instead of a stuck build.
        assertTrue("GL thread stalled", done.await(20, TimeUnit.SECONDS));
        if (failure[0] != null) throw new AssertionError(failure[0]);
        // The idle afterwards delivers anything the engine posted to the main thread, such as
        // dialogs, toasts or started activities.
        TestSupport.idle();
    }

    /** What the GL view would do for one frame on a device. */
    private void draw() throws Exception {
        gl(() -> {
            // A 480x320 surface is set before every frame, so that drawing has a viewport size.
            v.engine.onSurfaceChanged(480, 320);
            v.engine.onDrawFrame();
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void select(int index) throws Exception {
        // Selection first reaches the activity's listener after an idle. The empty gl() task then
        // lets the engine take up the new bitmap.
        v.gallery.setSelection(index);
        TestSupport.idle();
        gl(() -> {});
    }

    private void tapImage() {
        // Both events share one down time 50 ms apart. The finger moves 3 and 2 pixels, which is
        // far below touch slop, so the view treats it as a tap and not a drag.
        long t = SystemClock.uptimeMillis();
        v.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 103, 98, 0));
        TestSupport.idle();
    }

    private PopupWindow quickBar() {
        // Returns the newest popup created in the application, which is taken to be the quick bar.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private List<View> rows() {
        ViewGroup items = quickBar().getContentView().findViewById(ViewIds.items);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Only children holding a title view count as rows, so any other child views in the
            // item list are skipped.
            if (items.getChildAt(i).findViewById(ViewIds.title) != null) rows.add(items.getChildAt(i));
        }
        return rows;
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) titles.add(((TextView) row.findViewById(ViewIds.title)).getText().toString());
        return titles;
    }

    private List<String> titles(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) titles.add(v.getString(id));
        return titles;
    }

    private void clickRow(int titleId) {
        for (View row : rows()) {
            if (((TextView) row.findViewById(ViewIds.title)).getText().toString().equals(v.getString(titleId))) {
                row.performClick();
                TestSupport.idle();
                return;
            }
        }
        // The message lists the titles present, so a missing row shows what was offered instead.
        throw new AssertionError("no quick-bar row " + v.getString(titleId) + " in " + rowTitles());
    }

    /** The alert showing now, checked by its title or message text. */
    private AlertDialog assertShows(int textId) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must be both present and still showing.
        assertTrue("no dialog showing", d != null && d.isShowing());
        String text = v.getString(textId);
        // String.valueOf turns a null title or message into "null", so comparing never throws.
        assertTrue(text, text.equals(String.valueOf(shadowOf(d).getTitle())) || text.equals(String.valueOf(shadowOf(d).getMessage())));
        return d;
    }

    private void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        TestSupport.idle();
    }

    private BitmapCache sequence() {
        return v.sequenceManager.getSequence(v.sessionName);
    }

    private static boolean isJpeg(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            // A JPEG file starts with the bytes FF D8. The 100-byte minimum rejects files that
            // only begin like one.
            return f.length() > 100 && in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    /** Waits for a log line from a background thread. */
    private static boolean logged(String tag, String part) throws InterruptedException {
        // Polls 200 times at 25 ms, which is about five seconds, because the scanner logs from its
        // own thread.
        for (int i = 0; i < 200; i++) {
            if (ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part))) return true;
            Thread.sleep(25);
        }
        return false;
    }

    private void assertMarketPage(String pkg) {
        Intent market = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The VIEW intent must point at the store details page for the given package id.
        assertEquals(Uri.parse("http://market.android.com/details?id=" + pkg), market.getData());
    }

    // ---- jobs

    @Test
    public void openingASessionShowsItsFramesAndHandsTheFirstToTheRenderer() throws Exception {
        open("s1", 3);
        assertEquals(3, v.gallery.getCount());
        assertEquals(0, v.selectedIndex);
        Bitmap shown = (Bitmap) field(v.engine, "bitmap");
        // A tolerance of 8 allows for JPEG shifts. A red pixel here shows the engine holds frame
        // 0.
        assertEquals(255, Color.red(shown.getPixel(10, 10)), 8);
        assertEquals(0, Color.green(shown.getPixel(10, 10)), 8);
        // Loading has finished, so the progress dialog opened during startup is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneFrameShowsDialog0AndNoFrameShowsDialog7WhichDeletesTheSessionOrLeaves() throws Exception {
        open("one", 1);
        // A single frame shows an information dialog instead of the strip's normal use.
        assertShows(StringIds.single_frame_message);

        open("empty", 0);
        // With no frames, the positive answer deletes the session folder and closes the screen.
        click(assertShows(StringIds.empty_sequence_message), DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestSupport.sequenceDir("empty").exists());
        assertTrue(v.isFinishing());

        open("empty2", 0);
        // The negative answer keeps the folder, but the screen still closes.
        click(assertShows(StringIds.empty_sequence_message), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(TestSupport.sequenceDir("empty2").exists());
        assertTrue(v.isFinishing());
    }

    @Test
    public void selectingAFrameInTheStripHandsItToTheRenderer() throws Exception {
        open("s1", 3);
        select(1);
        // After selection the engine's bitmap is frame 1, which the pixel check shows is green.
        assertEquals(1, v.selectedIndex);
        Bitmap shown = (Bitmap) field(v.engine, "bitmap");
        assertEquals(0, Color.red(shown.getPixel(10, 10)), 8);
        assertEquals(255, Color.green(shown.getPixel(10, 10)), 8);
    }

    @Test
    public void effectsListShowsTheRendererEffectsAndTheChoiceIsKeptAndRestored() throws Exception {
        open("s1", 3);
        ListView list = v.findViewById(ViewIds.fx_list);
        // The effect list stays hidden until the effects button is pressed.
        assertEquals(View.GONE, list.getVisibility());
        v.findViewById(ViewIds.fx_button).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            names.add(((TextView) item.findViewById(ViewIds.item_text)).getText().toString());
            // Every entry must have an icon as well as a name.
            assertTrue(((android.widget.ImageView) item.findViewById(ViewIds.item_icon)).getDrawable() != null);
        }
        assertEquals(Arrays.asList("None", "Lofi", "Pencil", "Sketch", "Edge", "Brick", "Bumpy", "Blur SFX", "Quad two",
                "Vintage", "Blur", "SFX A", "Haze", "Noise", "Vignette", "Sharpen", "Sepia", "Grain", "Quad one", "Soft",
                "SFX B", "SFX AB", "Paper", "Invert"), names);
        // The list shows exactly as many entries as the engine holds effects.
        assertEquals(24, ((List<?>) field(v.engine, "effects")).size());

        // Position 16 in the order above is "Sepia". The null view is enough for the list's click
        // listener.
        list.performItemClick(null, 16, 16);
        // The choice reaches the engine only when a frame is drawn.
        draw();
        assertTrue(field(v.engine, "currentEffect") instanceof SepiaFilter);
        // Choosing an effect makes the navigation button visible.
        assertEquals(View.VISIBLE, v.navigationButton.getVisibility());
        v.findViewById(ViewIds.fx_button).performClick();
        assertEquals(View.GONE, list.getVisibility());
        // The effect is saved by name, together with the session it belongs to.
        assertEquals("Sepia", PreferenceManager.getDefaultSharedPreferences(v).getString("LastSelectedSequenceFX", null));
        assertEquals("s1", PreferenceManager.getDefaultSharedPreferences(v).getString("LastSelectedSequence", null));

        // Reopening the same session restores the saved effect. The list and the navigation button
        // come back visible.
        open("s1");
        assertTrue(field(v.engine, "currentEffect") instanceof SepiaFilter);
        assertEquals(View.VISIBLE, v.<View>findViewById(ViewIds.fx_list).getVisibility());
        assertEquals(View.VISIBLE, v.navigationButton.getVisibility());
    }

    @Test
    public void tapOnTheImageOpensTheQuickBarWhoseActionsCloseIt() throws Exception {
        open("s1", 3);
        select(1);
        tapImage();
        assertTrue(quickBar().isShowing());
        // Each title must fit its full text, and each row must extend at least to its title's
        // right edge.
        for (View row : rows()) { // each row is as wide as its icon and whole title
            TextView title = row.findViewById(ViewIds.title);
            assertTrue(title.getWidth() >= title.getPaint().measureText(title.getText().toString()) && row.getWidth() >= title.getRight());
        }
        // With the middle of three frames selected, all five actions are offered, in this order.
        assertEquals(titles(StringIds.layout_action_title, StringIds.save_action_title, StringIds.delete_action_title,
                StringIds.fx_action_title, StringIds.share_action_title), rowTitles());
        // Centred by its whole size, with its arrow at the image's centre; showing it again adds no rows.
        View content = quickBar().getContentView();
        int x = ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).x;
        // The x offset is the display width minus the content width, halved with integer division.
        // For example, a 480-pixel display and 301-pixel content give 89.
        assertEquals((v.getWindowManager().getDefaultDisplay().getWidth() - content.getWidth()) / 2, x);
        View arrow = content.findViewById(ViewIds.arrowUp);
        // Only one arrow is visible, depending on whether the bar opens above or below the image.
        if (arrow.getVisibility() != View.VISIBLE) arrow = content.findViewById(ViewIds.arrowDown);
        int[] image = new int[2];
        v.glView.getLocationOnScreen(image);
        // The arrow's centre must land within 1 pixel of the image's horizontal centre.
        assertEquals(image[0] + v.glView.getWidth() / 2, x + arrow.getLeft() + arrow.getWidth() / 2, 1);
        v.quickBar.dismiss();
        v.quickBar.show();
        // Showing the bar again must not add rows on top of the five already there.
        assertEquals(5, rows().size());
        // The row titled fx_action_title leads to confirm_cancel_message, and clicking a row must
        // also close the bar.
        clickRow(StringIds.fx_action_title);
        assertShows(StringIds.confirm_cancel_message);
        assertFalse(quickBar().isShowing());
    }

    @Test
    public void saveThisFrameWritesAJpegWithTheEffectScansItAndSaysSaved() throws Exception {
        open("s1", 3);
        select(1);
        // Just behind the lite check (dialog 13), as SaveFrameClickListener goes on in the full version.
        assertTrue(SequenceViewFrames.hasSpaceForSingleFrame(v, sequence()));
        v.postFxTask(sequence(), v.selectedIndex, SequenceViewFrames.getSequenceDir() + "/" + v.sessionName);
        draw();
        // The output folder starts empty, so its one entry is the saved frame.
        File[] saved = SequenceViewFrames.getSequenceDir().listFiles();
        assertEquals(1, saved.length);
        // The name ends with the effect name; the hidden shaders never let an effect become current, so it is empty.
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("s1_1_") && saved[0].getName().endsWith(".jpg"));
        assertTrue(isJpeg(saved[0]));
        assertEquals(v.getString(StringIds.image_saved), ShadowToast.getTextOfLatestToast());
        // The scanner's log line names the saved file, which shows the scan was requested for it.
        assertTrue(logged("MediaScannerConnection", saved[0].getName()));
        // Saving starts no activity, unlike sharing.
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    @Test
    public void shareThisFrameOpensTheShareChooserWithTheJpeg() throws Exception {
        open("s1", 3);
        select(2);
        // Just behind the lite check (dialog 14), as ShareClickListener2 goes on in the full version.
        assertTrue(SequenceViewFrames.hasSpaceForSingleFrame(v, sequence()));
        v.postPreviewTask(sequence(), v.selectedIndex, SequenceViewFrames.getSequenceDir() + "/" + v.sessionName);
        // The draw produces the preview, and the engine then starts the chooser.
        draw();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream extra is a file URI, so its path gives the shared file.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.getName().startsWith("s1_2_"));
        assertTrue(isJpeg(shared));
        // Sharing shows no "saved" toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liteChecksOfferTheFullVersionWhoseButtonOpensItsMarketPageAndCloses() throws Exception {
        TestSupport.makeSequence("s1", 3, 64, 48);
        // Each of the three checks uses a fresh open, because the positive button opens the store
        // page and finishes the screen.
        open("s1").findViewById(ViewIds.save_button).performClick();
        click(assertShows(StringIds.lite_fx_message), DialogInterface.BUTTON_POSITIVE);
        assertMarketPage("com.seltania.photosequencepro");
        assertTrue(v.isFinishing());

        open("s1");
        // An effect is chosen before the layout row is tried.
        v.<ListView>findViewById(ViewIds.fx_list).performItemClick(null, 16, 16);
        tapImage();
        clickRow(StringIds.layout_action_title);
        assertFalse(quickBar().isShowing());
        click(assertShows(StringIds.lite_frame_message), DialogInterface.BUTTON_POSITIVE);
        assertMarketPage("com.seltania.photosequencepro");
        assertTrue(v.isFinishing());

        open("s1");
        tapImage();
        clickRow(StringIds.save_action_title);
        assertFalse(quickBar().isShowing());
        click(assertShows(StringIds.lite_share_frame_message), DialogInterface.BUTTON_POSITIVE);
        assertMarketPage("com.seltania.photosequencepro");
        assertTrue(v.isFinishing());
        // None of the lite paths wrote anything to the output folder.
        assertEquals(0, SequenceViewFrames.getSequenceDir().list().length);
    }

    /** Just behind the lite check (dialog 12): the rest of saveSequenceWithFx, as the full version runs it. */
    private String startSequenceSave() throws Exception {
        BitmapCache seq = sequence();
        // checkSdCardSpace is private, so it is called through reflection with the sequence and
        // its frame count.
        Method spaceCheck = SequenceViewFrames.class.getDeclaredMethod("checkSdCardSpace", BitmapCache.class, int.class);
        spaceCheck.setAccessible(true);
        assertTrue((Boolean) spaceCheck.invoke(v, seq, seq.size()));
        // Dialog 9 is shown by hand, and the save task later drives its progress.
        v.showDialog(9);
        v.sequenceManager.refreshAll();
        // The save task goes on the GL queue, and the empty gl() after it waits for it to start.
        v.glView.queueEvent(new SaveSequenceFxRunnable(v, seq, SequenceViewFrames.getSequenceDir() + "/" + v.sessionName));
        gl(() -> {});
        assertTrue(v.progressDialog.isShowing());
        // The progress maximum is the frame count, 3 here.
        assertEquals(seq.size(), v.progressDialog.getMax());
        // The engine picks a new session name for the copy, and tests look up its folder by that
        // name.
        return v.engine.getCurrentSave().getSessionName();
    }

    @Test
    public void saveSequenceWritesANewSessionOfJpegsWhichTheViewerThenShows() throws Exception {
        open("s1", 3);
        String saved = startSequenceSave();
        // Each draw writes one frame: progress is 1 after the first, and the third finishes the
        // save.
        draw();
        assertEquals(1, v.progressDialog.getProgress());
        draw();
        draw();
        assertFalse(v.progressDialog.isShowing());
        assertTrue(v.isFinishing());
        Intent next = shadowOf(v).getNextStartedActivity();
        // When the save finishes, the viewer is reopened on the new session and this one is
        // finished.
        assertEquals(saved, next.getStringExtra("session_name"));
        assertNotEquals("s1", saved);
        // All three frames of the copy must be real JPEG files named PS000 to PS002.
        for (int i = 0; i < 3; i++) assertTrue(isJpeg(new File(TestSupport.sequenceDir(saved), String.format("PS%03d.jpg", i))));
        open(next);
        assertEquals(3, v.gallery.getCount());
    }

    @Test
    public void abortingTheSequenceSaveDeletesThePartialSession() throws Exception {
        open("s1", 3);
        String partial = startSequenceSave();
        draw();
        // After one draw only the first frame exists, so the copy is partial.
        assertTrue(new File(TestSupport.sequenceDir(partial), "PS000.jpg").exists());
        // The negative button of the progress dialog aborts the save. The next draw then removes
        // the partial folder and clears the current save.
        click(v.progressDialog, DialogInterface.BUTTON_NEGATIVE);
        draw();
        assertFalse(TestSupport.sequenceDir(partial).exists());
        assertNull(v.engine.getCurrentSave());
        // The viewer is restarted on the source session, which is left intact.
        assertEquals("s1", shadowOf(v).getNextStartedActivity().getStringExtra("session_name"));
        assertTrue(TestSupport.sequenceDir("s1").exists());
    }

    @Test
    public void deleteThisFrameTheFramesBeforeOrTheFramesAfter() throws Exception {
        int[][] cases = { // quick-bar title, confirm message, files left, frame selected after
            {StringIds.fx_action_title, StringIds.confirm_cancel_message, 0, 2, 0},
            {StringIds.delete_action_title, StringIds.confirm_retry_message, 1, 2, 0},
            {StringIds.share_action_title, StringIds.confirm_continue_message, 0, 1, 1}};
        // Frame 1 of 3 is selected each time. Case 1 keeps PS000 and PS002 (this frame goes) and
        // selects 0. Case 2 keeps PS001 and PS002 (the frame before goes) and selects 0. Case 3
        // keeps PS000 and PS001 (the frame after goes) and selects 1.
        for (int[] c : cases) {
            // Naming the folder after the title id gives every case a fresh sequence.
            String name = "d" + c[0];
            open(name, 3);
            select(1);
            tapImage();
            clickRow(c[0]);
            click(assertShows(c[1]), DialogInterface.BUTTON_POSITIVE);
            File dir = TestSupport.sequenceDir(name);
            assertTrue(new File(dir, String.format("PS%03d.jpg", c[2])).exists());
            assertTrue(new File(dir, String.format("PS%03d.jpg", c[3])).exists());
            // Files are not renumbered: PS000 and PS002 keep their names after the middle frame
            // goes.
            assertEquals(2, dir.list((d, n) -> n.endsWith(".jpg")).length);
            assertEquals(2, v.gallery.getCount());
            assertEquals(c[4], v.selectedIndex);
        }
    }

    @Test
    public void deleteButtonAsksWithDialog5ThenRemovesTheSequenceAndCloses() throws Exception {
        open("s1", 3);
        // The delete button removes the whole sequence after confirmation, not a single frame.
        v.findViewById(ViewIds.delete_button).performClick();
        click(assertShows(StringIds.confirm_delete_frame), DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestSupport.sequenceDir("s1").exists());
        assertTrue(v.isFinishing());
    }

    @Test
    public void shareButtonShowsDialog8WhoseButtonsRecordTheAnswer() throws Exception {
        open("s1", 3);
        v.findViewById(ViewIds.share_button).performClick();
        click(assertShows(StringIds.share_info_title), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(events.contains("PhotoView/GallerySequenceShareDontCare//0"));
        v.findViewById(ViewIds.share_button).performClick();
        click(assertShows(StringIds.share_info_title), DialogInterface.BUTTON_POSITIVE);
        assertTrue(events.contains("PhotoView/GallerySequenceShareCantWait//0"));
        // The share answers are only recorded. The screen stays open.
        assertFalse(v.isFinishing());
    }

    @Test
    public void layoutButtonOpensTheEditorAndNavigationGoesBackToTheCamera() throws Exception {
        open("s1", 3);
        v.findViewById(ViewIds.layout_button).performClick();
        Intent edit = shadowOf(v).getNextStartedActivity();
        assertEquals(SequenceEditAds.class.getName(), edit.getComponent().getClassName());
        assertEquals("s1", edit.getStringExtra("session_name"));
        // The editor opens on top of the viewer, so the viewer does not finish.
        assertFalse(v.isFinishing());

        v.findViewById(ViewIds.navigation_button).performClick();
        Intent back = shadowOf(v).getNextStartedActivity();
        assertEquals(PhotoSequenceLite.class.getName(), back.getComponent().getClassName());
        // Navigation returns to the camera screen with CLEAR_TOP and finishes the viewer.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(v.isFinishing());
    }

    // ---- rate prompt (AppRater, shown at the end of every open)

    private void ranBefore(int runs, int daysAgo) {
        // The run count and the check date are kept in the "AppRater" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppRater", Context.MODE_PRIVATE).edit()
                .putLong("AppRaterRunCount", runs)
                .putLong("AppRaterDateCheck", System.currentTimeMillis() - daysAgo * 86400000L).commit();
    }

    private Dialog ratePrompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The prompt is a plain Dialog, so a showing dialog that is not an AlertDialog is taken to
        // be it.
        return d != null && d.isShowing() && !(d instanceof AlertDialog) ? d : null;
    }

    private View rateButton(Dialog prompt, int textId) {
        // The buttons are the first child of the dialog's content view.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof android.widget.Button && ((TextView) b).getText().toString()
                    .equals(v.getString(textId, v.getString(StringIds.notice_text)))) return b;
        }
        throw new AssertionError("no button " + v.getString(textId));
    }

    @Test
    public void ratePromptAfterTenRunsAndFiveDaysOpensTheMarketPage() throws Exception {
        TestSupport.makeSequence("s1", 3, 64, 48);
        // Nine stored runs make this open the tenth, and six days is past the wait.
        ranBefore(9, 6);
        open("s1");
        Dialog prompt = ratePrompt();
        assertEquals(v.getString(StringIds.g, v.getString(StringIds.notice_text)), String.valueOf(shadowOf(prompt).getTitle()));
        // Button e opens the store page for this app's own package and closes the prompt.
        rateButton(prompt, StringIds.e).performClick();
        assertMarketPage(v.getPackageName());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void ratePromptLaterAsksAgainNeverStopsItAndItWaitsForRunsAndDays() throws Exception {
        TestSupport.makeSequence("s1", 3, 64, 48);
        // Eight stored runs make this open only the ninth, so there is no prompt.
        ranBefore(8, 6);
        open("s1");
        assertNull(ratePrompt());
        // Twenty runs are enough, but four days is too soon, so there is still no prompt.
        ranBefore(20, 4);
        open("s1");
        assertNull(ratePrompt());

        ranBefore(20, 6);
        open("s1");
        // Button f closes the prompt without starting anything, and the next open asks again.
        rateButton(ratePrompt(), StringIds.f).performClick();
        assertNull(ratePrompt());
        assertNull(shadowOf(v).getNextStartedActivity());
        open("s1");
        // Button d closes the prompt, and the following open shows none.
        rateButton(ratePrompt(), StringIds.d).performClick();
        assertNull(ratePrompt());
        open("s1");
        assertNull(ratePrompt());
    }

    // ---- rules and error paths

    @Test
    public void quickBarOffersDeleteBeforeOnlyPastTheFirstFrameDeleteAfterOnlyBeforeTheLastAndNoDeleteForOneFrame()
            throws Exception {
        open("s1", 3);
        tapImage();
        // With frame 0 selected, the delete_action_title row is left out.
        assertEquals(titles(StringIds.layout_action_title, StringIds.save_action_title, StringIds.fx_action_title,
                StringIds.share_action_title), rowTitles());
        select(2);
        tapImage();
        // With the last frame selected, the share_action_title row is left out.
        assertEquals(titles(StringIds.layout_action_title, StringIds.save_action_title, StringIds.delete_action_title,
                StringIds.fx_action_title), rowTitles());
        open("one", 1);
        tapImage();
        // A single frame offers only layout and save.
        assertEquals(titles(StringIds.layout_action_title, StringIds.save_action_title), rowTitles());
    }

    @Test
    public void spaceCheckShowsDialog11WithoutACardAndDialog10WhenTheCardIsFull() throws Exception {
        open("s1", 3);
        // Registers 1,048,576 blocks with none free or available. The free space then reads 0, so
        // the message shows " 0.0 MB".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        assertFalse(SequenceViewFrames.hasSpaceForSingleFrame(v, sequence()));
        assertShows(StringIds.not_enough_space_title);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(" 0.0 MB"));

        // A removed card gives the no-card message instead of the space message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(SequenceViewFrames.hasSpaceForSingleFrame(v, sequence()));
        assertShows(StringIds.no_sdcard_message);
    }

    @Test
    public void frameTooBigForTheGpuOrAFileThatCannotBeWrittenShowsTheSaveErrorDialog15() throws Exception {
        open("s1", 3);
        // A limit of 16 is below the 64-pixel frame width, so the effect save fails and writes
        // nothing.
        GlLimits.limit = 16;
        v.postFxTask(sequence(), 0, SequenceViewFrames.getSequenceDir() + "/" + v.sessionName);
        draw();
        assertShows(StringIds.save_error_message).dismiss();
        assertEquals(0, SequenceViewFrames.getSequenceDir().list().length);
        GlLimits.limit = 2048;
        // A folder sits at the output file's path, so opening it for writing fails.
        assertTrue(new File(SequenceViewFrames.getSequenceDir(), "s1_0_.jpg").mkdir()); // a folder at the file's name
        v.postFxTask(sequence(), 0, SequenceViewFrames.getSequenceDir() + "/" + v.sessionName);
        draw();
        assertShows(StringIds.save_error_message);
        // A failed write shows the error dialog and no "saved" toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSequenceFrameThatCannotBeWrittenRestartsTheSaveFromTheSmallerFrames() throws Exception {
        open("s1", 3);
        String saved = startSequenceSave();
        File first = new File(TestSupport.sequenceDir(saved), "PS000.jpg");
        // A folder at the first frame's path makes its write fail, so progress stays at 0.
        assertTrue(first.mkdirs());
        draw();
        assertEquals(0, v.progressDialog.getProgress());
        // Once the folder is removed, three more draws finish the save with a real JPEG at that
        // path.
        assertTrue(first.delete());
        draw();
        draw();
        draw();
        assertFalse(v.progressDialog.isShowing());
        assertTrue(isJpeg(first));
    }

    @Test
    public void hiddenShadersMakeEveryEffectReportInvalidDfileAndFallBackToNone() throws Exception {
        open("s1", 3);
        // DebugManager.init is called with these flags, after which effect shaders fail to load.
        DebugManager.init(RuntimeEnvironment.getApplication(), true, false, false);
        v.<ListView>findViewById(ViewIds.fx_list).performItemClick(null, 16, 16);
        draw();
        // Sepia is current right after it is chosen, and loading its shader logs "Invalid dfile".
        assertTrue(field(v.engine, "currentEffect") instanceof SepiaFilter);
        assertTrue(ShadowLog.getLogsForTag("ShaderUtils").stream().anyMatch(l -> l.msg.equals("Invalid dfile")));
        draw();
        // The next draw falls back to PassthroughFilter, but the saved preference still names
        // Sepia.
        assertTrue(field(v.engine, "currentEffect") instanceof PassthroughFilter);
        assertEquals("Sepia", PreferenceManager.getDefaultSharedPreferences(v).getString("LastSelectedSequenceFX", null));
    }

    @Test
    public void openingAnotherSequenceForgetsTheEffectAndNoSessionNameClosesTheScreen() throws Exception {
        TestSupport.makeSequence("s2", 2, 64, 48);
        open("s1", 3);
        v.<ListView>findViewById(ViewIds.fx_list).performItemClick(null, 16, 16);
        open("s2");
        // Opening a different session resets the saved effect to "None". It hides the list and
        // makes navigation invisible.
        assertEquals("None", PreferenceManager.getDefaultSharedPreferences(v).getString("LastSelectedSequenceFX", null));
        assertEquals(View.GONE, v.<View>findViewById(ViewIds.fx_list).getVisibility());
        assertEquals(View.INVISIBLE, v.navigationButton.getVisibility());

        SequenceViewFrames noName = Robolectric.buildActivity(SequenceViewFramesAds.class,
                new Intent(RuntimeEnvironment.getApplication(), SequenceViewFramesAds.class)).create().get();
        // Without a session_name the screen finishes during create and records
        // GallerySequenceNameError.
        assertTrue(noName.isFinishing());
        assertTrue(events.contains("PhotoView/GallerySequenceNameError//0"));
    }
}
