/*
 * Robolectric tests for the sequence gallery screen, built as SequenceGalleryAds, working on real
 * sequence folders on an emulated card. Each test first builds folders through TestSupport, then
 * opens the activity and idles the main looper. It then reads the adapter, views, dialogs and the
 * analytics event list. Tests run in portrait unless marked with the "land" qualifier, and those
 * are the ones that drive the RecycledGallery strip, the info bar and the delete, rotate and share
 * buttons. A test's only shared state is the static event list and the files on the emulated card,
 * and both are reset or rebuilt in setUp.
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
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.seltania.photosequencelite.PhotoSequenceLite;
import com.seltania.photosequencelite.SequenceGalleryAds;
import com.seltania.photosequencelite.SequenceViewFramesAds;
import com.seltania.recycledgallery.RecycledGallery;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SequenceGalleryTest {
    /**
     * Folder names in milliseconds: NEW is 100000 larger than OLD, so a newest-first list puts NEW
     * at index 0. date() parses them with Long.parseLong, so they must stay numeric.
     */
    static final String OLD = "1300000000000", NEW = "1300000100000";
    /**
     * This holds the same list object the tracker singleton appends to, so clearing it in setUp
     * empties what the app writes. Tests then match whole event strings against it.
     */
    final List<String> events = GoogleAnalyticsTracker.getInstance().events;
    /**
     * Set by open() or by a test itself, so that later steps can pause and resume the same
     * activity instance.
     */
    ActivityController<SequenceGalleryAds> controller;

    @Before
    public void setUp() throws IOException {
        // Storage and task handling are prepared before any activity is built, because the gallery
        // reads the session folder while it starts up.
        TestSupport.mountStorage();
        TestSupport.runTasksInline();
        // The tracker list is static, so without this, events from an earlier test could satisfy a
        // later contains() check.
        events.clear();
    }

    /** Two sequences; only the newer one has an (80x60) thumbnail. */
    static void twoSequences() throws IOException {
        // OLD gets 2 frames of 680x400 and no thumbnail file written here. makeSequence returns
        // the folder, which the next line uses for NEW.
        TestSupport.makeSequence(OLD, 2, 680, 400); // halved for thumbnails
        // NEW gets 3 frames of 160x120, and only its folder gets a real thumbnail.
        File thumbs = new File(TestSupport.makeSequence(NEW, 3, 160, 120), "thumbnails");
        // The folder must exist before the stream opens, since FileOutputStream throws
        // FileNotFoundException when the parent is missing.
        thumbs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(thumbs, "PS000.jpg"))) {
            // The thumbnail is 80 wide while NEW's frames are 160 wide, so a drawable 80 pixels
            // wide proves the row used this file and not a frame.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    SequenceGallery open() {
        // setup() runs create, start, resume and visible. The idle afterwards lets queued loading
        // finish before anything is asserted.
        controller = Robolectric.buildActivity(SequenceGalleryAds.class).setup();
        TestSupport.idle();
        return controller.get();
    }

    static String name(SequenceGallery g, int i) {
        // Reads the model behind a row, not its views. The cast holds only while the adapter's
        // items are SequenceInfo.
        return ((SequenceInfo) g.adapter.getItem(i)).getName();
    }

    static String date(SequenceGallery g, String name, boolean time) {
        // The name is a millisecond timestamp, for example 1300000000000 for OLD.
        java.util.Date d = new java.util.Date(Long.parseLong(name));
        // Uses the same DateFormat helpers with the activity as context, so the expected text
        // follows the test's locale and 12/24-hour setting, just as the screen's text does.
        return (time ? DateFormat.getTimeFormat(g) : DateFormat.getMediumDateFormat(g)).format(d);
    }

    /** The landscape info bar shows this sequence's date and time. */
    static void assertInfoBar(SequenceGallery g, String name) {
        // Title carries the date and subtitle the time, both derived from the folder name.
        assertEquals(date(g, name, false), ((TextView) g.findViewById(ViewIds.sequenceTitle)).getText().toString());
        assertEquals(date(g, name, true), ((TextView) g.findViewById(ViewIds.sequenceSubtitle)).getText().toString());
    }

    static AlertDialog clickFor(SequenceGallery g, int viewId) {
        // getLatestAlertDialog returns the newest alert created anywhere. If the click opened
        // none, a caller would get an older dialog, or null.
        g.findViewById(viewId).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void tap(RecycledGallery gallery, int position) {
        // getChildAt indexes only visible children, so the adapter position is shifted. For
        // example, with first visible position 0, position 1 is child 1.
        View child = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
        // performItemClick calls the item-click listener with the same arguments a real tap would
        // pass.
        gallery.performItemClick(child, position, gallery.getAdapter().getItemId(position));
    }

    // Job 1 (portrait): camera screen's gallery button → lite gallery, newest first, thumbnail/date/time, ad on top.
    @Test
    public void galleryButtonOpensTheListNewestFirstWithThumbnailDateTimeAndAd() throws IOException {
        twoSequences();
        PhotoSequenceLite camera = Robolectric.buildActivity(PhotoSequenceLite.class).setup().get();
        // The camera screen only starts the gallery. The started intent is captured here and
        // replayed below, so the gallery gets the same extras.
        camera.findViewById(ViewIds.galleryButton).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(SequenceGalleryAds.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(SequenceGalleryAds.class, intent).setup();
        SequenceGallery g = controller.get();
        ListView list = g.findViewById(ViewIds.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Both numeric folders are listed, NEW first, as the two assertions below check.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(NEW, name(g, 0));
        assertEquals(OLD, name(g, 1));
        // A null convertView forces a fresh row to be inflated and bound for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(date(g, NEW, false), ((TextView) row.findViewById(ViewIds.sequenceTitle)).getText().toString());
        assertEquals(date(g, NEW, true), ((TextView) row.findViewById(ViewIds.sequenceSubtitle)).getText().toString());
        ImageView thumb = row.findViewById(ViewIds.sequenceThumbnail);
        assertEquals(80, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // With two sequences present, the empty message must be hidden.
        assertEquals(View.GONE, g.findViewById(ViewIds.emptyMessage).getVisibility());

        // The layout id comes from the lite package's R, because the ad container exists only in
        // that layout.
        LinearLayout top = g.findViewById(com.seltania.photosequencelite.R.id.sequence_gallery_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The ad is the first child of the top bar in portrait.
        assertTrue(top.getChildAt(0) instanceof AdView);
    }

    // Job 1 (landscape) + job 3 from the strip: RecycledGallery, the three buttons, ad in the info bar, tap opens.
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheStripWithButtonsAndAdAndATapOpensTheSequence() throws IOException {
        twoSequences();
        SequenceGallery g = open();
        RecycledGallery strip = g.findViewById(ViewIds.recycledGallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getCount());
        assertEquals(NEW, name(g, 0));
        // In landscape all three action buttons must be visible at once.
        for (int id : new int[] {ViewIds.deleteButton, ViewIds.rotateButton, ViewIds.shareButton}) {
            assertEquals(View.VISIBLE, g.findViewById(id).getVisibility());
        }
        LinearLayout bar = g.findViewById(com.seltania.photosequencelite.R.id.sequence_info_bar);
        // In landscape the ad sits as the last child of the info bar instead of the top bar.
        assertTrue(bar.getChildAt(bar.getChildCount() - 1) instanceof AdView);
        // The strip starts on position 0, the newest sequence, and the info bar shows it.
        assertEquals(0, strip.getSelectedItemPosition());
        assertInfoBar(g, NEW);
        strip.setSelection(1);
        // The idle delivers the selection callback that rewrites the info bar.
        TestSupport.idle();
        assertInfoBar(g, OLD);

        // Position 1 is OLD, so the viewer must receive OLD as session_name.
        tap(strip, 1);
        Intent viewer = shadowOf(g).getNextStartedActivity();
        assertEquals(SequenceViewFramesAds.class.getName(), viewer.getComponent().getClassName());
        assertEquals(OLD, viewer.getStringExtra("session_name"));
    }

    // Job 2: no sequence → empty message, list hidden; no card → dialog 1 as well.
    @Test
    public void emptyStateWithNoSequenceAndWithNoCard() {
        // An empty session folder shows the empty message and hides the list. No dialog appears,
        // because the card is mounted.
        SequenceGallery g = open();
        assertEquals(View.VISIBLE, g.findViewById(ViewIds.emptyMessage).getVisibility());
        assertEquals(View.GONE, g.findViewById(ViewIds.listView).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowEnvironment.setExternalStorageState("removed");
        // Pause then resume re-runs the storage check that lives in the resume path. It raises the
        // card error dialog and records SDCardOpenError.
        controller.pause().resume();
        Dialog noCard = ShadowDialog.getLatestDialog();
        assertTrue(noCard.isShowing());
        assertEquals(g.getString(StringIds.sdCardErrorTitle), shadowOf((AlertDialog) noCard).getTitle().toString());
        assertTrue(events.contains("SDCard/SDCardOpenError//0"));
        // The empty message stays visible behind the dialog.
        assertEquals(View.VISIBLE, g.findViewById(ViewIds.emptyMessage).getVisibility());
        ((AlertDialog) noCard).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button only dismisses the dialog. The activity stays open.
        assertFalse(noCard.isShowing());
    }

    // Job 3: a tap on a list row opens the viewer with session_name.
    @Test
    public void tappingARowOpensTheViewerWithItsName() throws IOException {
        twoSequences();
        SequenceGallery g = open();
        ListView list = g.findViewById(ViewIds.listView);
        // Row 1 is OLD, and id 1 is passed along with it, as ListView would do.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(g).getNextStartedActivity();
        assertEquals(SequenceViewFramesAds.class.getName(), viewer.getComponent().getClassName());
        assertEquals(OLD, viewer.getStringExtra("session_name"));
    }

    // Job 4: delete → dialog 3 → confirm → folder gone, list then empty state update, progress closes.
    @Test
    @Config(qualifiers = "land")
    public void deletingTheSelectedSequenceRemovesItsFolderAndUpdatesTheList() throws IOException {
        twoSequences();
        SequenceGallery g = open();
        // The delete button shows the confirmation dialog before anything is removed.
        AlertDialog confirm = clickFor(g, ViewIds.deleteButton);
        assertEquals(g.getString(StringIds.deleteTitle), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle runs the delete task, which runs inline here, and closes its progress dialog.
        TestSupport.idle();
        // The newest dialog after confirming is the progress dialog opened for the delete.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The selection was position 0, which is NEW, so only NEW's folder is removed.
        assertFalse(TestSupport.sequenceDir(NEW).exists());
        assertTrue(TestSupport.sequenceDir(OLD).exists());
        assertEquals(1, g.adapter.getCount());
        assertEquals(OLD, name(g, 0));
        // After removal, the only remaining sequence, OLD, becomes the selected one in the info
        // bar.
        assertInfoBar(g, OLD);
        assertFalse(progress.isShowing());
        assertTrue(events.contains("PhotoGallery/GallerySequenceDelete//0"));

        // Deleting the last sequence switches to the empty state, which hides the strip, the
        // delete button and the whole button bar.
        clickFor(g, ViewIds.deleteButton).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.sequenceDir(OLD).exists());
        assertEquals(View.VISIBLE, g.findViewById(ViewIds.emptyMessage).getVisibility());
        for (int id : new int[] {ViewIds.recycledGallery, ViewIds.deleteButton, ViewIds.buttonBar}) {
            assertEquals(View.GONE, g.findViewById(id).getVisibility());
        }
    }

    static int orientation(File f) throws IOException {
        // -1 is the default when the tag is absent, so "no orientation" is not mistaken for
        // ORIENTATION_NORMAL.
        return new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    }

    static File[] frameFiles(String name, int i) {
        File dir = TestSupport.sequenceDir(name);
        // %03d pads to three digits. For example, i = 0 gives PS000 and i = 12 gives PS012.
        String n = String.format("PS%03d", i);
        // Each frame has three files: the full frame, its thumbnail, and the "_m" file, all in the
        // thumbnails folder. Rotate must turn every one of them.
        return new File[] {new File(dir, n + ".jpg"), new File(dir, "thumbnails/" + n + ".jpg"), new File(dir, "thumbnails/" + n + "_m.jpg")};
    }

    // Job 5: rotate → every frame's three files turn 90°, selection kept by name, progress closes.
    @Test
    @Config(qualifiers = "land")
    public void rotatingTurnsEveryFrameAndKeepsTheSelectionByName() throws IOException {
        twoSequences();
        SequenceManager.getInstance().addSequence(OLD); // makes the thumbnails and micro thumbnails
        SequenceGallery g = open();
        RecycledGallery strip = g.findViewById(ViewIds.recycledGallery);
        strip.setSelection(1);
        TestSupport.idle();
        // Index 1 is OLD, so the rotation below must touch OLD and leave NEW alone.
        assertEquals(1, g.selectedIndex);

        // Rotate shows a progress dialog and keeps the screen on until the task ends. Both are
        // checked before and after the idle that runs it.
        g.findViewById(ViewIds.rotateButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(strip.getKeepScreenOn());
        TestSupport.idle();
        assertFalse(progress.isShowing());
        assertFalse(strip.getKeepScreenOn());
        // OLD has two frames, so i runs over 0 and 1, and that covers six files.
        for (int i = 0; i < 2; i++) {
            for (File f : frameFiles(OLD, i)) {
                assertEquals(f.getPath(), ExifInterface.ORIENTATION_ROTATE_90, orientation(f));
            }
        }
        // Only the first full frame of NEW is sampled, to show the other sequence was not turned.
        assertNotEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation(frameFiles(NEW, 0)[0]));
        // The selection is saved by folder name, not index, so it survives the list being rebuilt.
        assertEquals(OLD, PreferenceManager.getDefaultSharedPreferences(g).getString("LastSelectedSequence", null));

        // After resume the list is reloaded, and the saved name maps back to position 1, where OLD
        // still sorts.
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(1, ((RecycledGallery) g.findViewById(ViewIds.recycledGallery)).getSelectedItemPosition());
        assertInfoBar(g, OLD);
    }

    // Rule under rotate: each turn adds 90° (90, 180, 270, back to normal); frames are found across gaps in the numbering.
    @Test
    public void fourTurnsComeBackToNormalAndGapsAreSkipped() throws IOException {
        // Three frames are created, then PS001 is removed. That leaves PS000 and PS002, with a gap
        // between them.
        TestSupport.makeSequence(OLD, 3, 32, 24);
        assertTrue(frameFiles(OLD, 1)[0].delete());
        int[] expected = {ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180,
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_NORMAL};
        // Each pass is one more rotateSequence call, called directly on the manager without the
        // activity. The orientation adds up: 90, 180, 270, then normal after the fourth.
        for (int turn : expected) {
            SequenceManager.getInstance().rotateSequence(OLD);
            // PS002 is checked after the gap, to show frames past a missing number are still
            // found.
            assertEquals(turn, orientation(frameFiles(OLD, 0)[0]));
            assertEquals(turn, orientation(frameFiles(OLD, 2)[0]));
        }
    }

    // Job 6: share → dialog 2; each button records its event and closes.
    @Test
    @Config(qualifiers = "land")
    public void shareShowsTheInformationDialogAndBothAnswersAreRecorded() throws IOException {
        twoSequences();
        SequenceGallery g = open();
        // Share shows the information dialog, and each of its two buttons is tried in turn.
        AlertDialog share = clickFor(g, ViewIds.shareButton);
        assertEquals(g.getString(StringIds.shareTitle), shadowOf(share).getTitle().toString());
        share.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(share.isShowing());
        // The negative answer dismisses the dialog and records GallerySequenceShareDontCare.
        assertTrue(events.contains("PhotoGallery/GallerySequenceShareDontCare//0"));

        // The dialog is opened again, because the first click closed it.
        share = clickFor(g, ViewIds.shareButton);
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(share.isShowing());
        assertTrue(events.contains("PhotoGallery/GallerySequenceShareCantWait//0"));
    }

    // Job 7: back → PhotoSequenceLite with CLEAR_TOP, gallery finishes.
    @Test
    public void backReturnsToTheCameraScreen() {
        SequenceGallery g = open();
        // Back starts the camera screen with CLEAR_TOP and finishes the gallery, as the assertions
        // below check.
        g.findViewById(ViewIds.backButton).performClick();
        Intent camera = shadowOf(g).getNextStartedActivity();
        assertEquals(PhotoSequenceLite.class.getName(), camera.getComponent().getClassName());
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(g.isFinishing());
    }

    // Rules the list rests on: only numeric folders are sequences (files, other folders rejected and logged);
    // order is numeric, not by name; a sequence without thumbnails shows the broken image and records it.
    @Test
    public void onlyTimestampFoldersAreListedInNumericOrder() throws IOException {
        // This name is 12 digits, so its value is smaller than OLD's and it is older. As a string,
        // "9" sorts after "1", so ordering by name would put it first when newest-first.
        TestSupport.makeSequence("999999999999", 1, 32, 24); // 12 digits: older, though it sorts last by name
        TestSupport.makeSequence(OLD, 1, 32, 24);
        // A non-numeric folder is rejected, and the exception event must name it.
        TestSupport.makeSequence("holiday", 1, 32, 24);
        // Plain files are skipped. The numeric file name would be the newest entry if files were
        // taken as sequences, so a count of 2 shows they are not.
        assertTrue(new File(PhotoSequence.getSessionDir(), ".nomedia").createNewFile());
        assertTrue(new File(PhotoSequence.getSessionDir(), "1400000000000").createNewFile());
        SequenceGallery g = open();
        assertEquals(2, g.adapter.getCount());
        assertEquals(OLD, name(g, 0));
        // Numeric order puts OLD at 0 and the 12-digit name at 1.
        assertEquals("999999999999", name(g, 1));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("EXCEPTION/SequenceGallery/") && e.contains("holiday")));
        // One of these sequences has no thumbnail, so the broken-image event is recorded.
        assertTrue(events.contains("PhotoGallery/GalleryBrokenThumbnail//0"));
        // A folder removed after the list was read still renders, with the broken image.
        assertTrue(new File(TestSupport.sequenceDir(OLD), "thumbnails").delete());
        View row = g.adapter.getView(0, null, g.findViewById(ViewIds.listView));
        // The row still gets a bitmap drawable, which is the broken image.
        assertTrue(((ImageView) row.findViewById(ViewIds.sequenceThumbnail)).getDrawable() instanceof BitmapDrawable);
    }

    // Error paths of delete/rotate: nothing selected is refused and logged; the broken-thumbnail image must decode.
    @Test
    @Config(qualifiers = "land")
    public void deleteAndRotateWithoutASelectionDoNothing() throws IOException {
        // With invalid image data refused, the shadow BitmapFactory no longer returns placeholder
        // bitmaps for bad data. The broken-thumbnail image must therefore really decode for the
        // check below.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        TestSupport.makeSequence(OLD, 1, 32, 24);
        SequenceGallery g = open();
        // The strip is passed as the parent, because in landscape the rows belong to it.
        View row = g.adapter.getView(0, null, g.findViewById(ViewIds.recycledGallery));
        assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(ViewIds.sequenceThumbnail)).getDrawable()).getBitmap() != null);
        // -1 is set straight on the field to stand for no selection. Both actions must then
        // refuse.
        g.selectedIndex = -1;
        clickFor(g, ViewIds.deleteButton).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        g.findViewById(ViewIds.rotateButton).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.sequenceDir(OLD).exists());
        assertEquals(1, g.adapter.getCount());
        // Exactly two ERROR events are expected, one each for the refused delete and the refused
        // rotate.
        assertEquals(2, events.stream().filter(e -> e.startsWith("ERROR/SequenceGallery/")).count());
        // A refused rotate saves no selection name.
        assertNull(PreferenceManager.getDefaultSharedPreferences(g).getString("LastSelectedSequence", null));
    }
}
