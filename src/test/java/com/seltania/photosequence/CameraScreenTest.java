/*
 * Drives PhotoSequenceLite under Robolectric through opening the camera, the settings panel,
 * shutter presses and saving, and checks camera parameters, dialogs, files and preferences along
 * the way. setUp clears the CameraManager singleton and registers one back camera that also offers
 * 400x240. The helpers chain in a fixed order. open builds the activity and fires the surface
 * callbacks. touch and frames feed the shutter and the preview callback. runSaver runs the started
 * FrameCaptureService on the test thread. dialog returns only dialogs that are showing, so a
 * dismissed one reads as null.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.seltania.camera.CameraManager;
import com.seltania.camera.CameraOption;
import com.seltania.photosequencelite.PhotoSequenceLite;
import com.seltania.photosequencelite.SequenceViewFramesAds;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/** The camera screen (PhotoSequenceLite in this build) from opening the camera to a saved sequence. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * 400x240 is 5:3, the ratio checked on the preview frame. Thumbnails are expected at W/3 by
     * H/3, which is 133x80 with integer division, and mini thumbnails at W/12 by H/12, which is
     * 33x20.
     */
    static final int W = 400, H = 240;
    /**
     * Solid-colour NV21 frames, built once and fed repeatedly; each is W*H*3/2 = 144000 bytes.
     */
    static final byte[] RED = nv21(82, 90, 240), BLUE = nv21(41, 240, 110);
    /**
     * Typed as the PhotoSequence base so that its package-visible fields are reachable. The
     * controller is kept for pause and resume.
     */
    PhotoSequence activity;
    ActivityController<PhotoSequenceLite> controller;

    @Before
    public void setUp() throws Exception {
        // Resets the private static sInstance by reflection, so that every test's
        // CameraManager.getInstance starts from null.
        Field instance = CameraManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The camera also offers a 5:3 size: the lite policy takes the largest small size.
        Camera probe = Camera.open(0);
        // The size is added through a probe camera; the test relies on the shadow keeping these
        // parameters for the camera that the screen opens later.
        shadowOf(probe.getParameters()).addSupportedPreviewSize(W, H);
        // Released so that the activity can open camera 0 itself.
        probe.release();
        TestSupport.mountStorage();
        TestSupport.runTasksInline();
    }

    /** NV21 frame of one colour at the preview size. */
    static byte[] nv21(int y, int u, int v) {
        // The luma plane takes W*H = 96000 bytes, followed by 48000 bytes of interleaved chroma.
        byte[] data = new byte[W * H * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            // In the chroma part, even offsets get v and odd offsets get u, which is NV21's VU
            // order. For example, index 96000 gets v and 96001 gets u.
            data[i] = (byte) (i < W * H ? y : (i - W * H) % 2 == 0 ? v : u);
        }
        return data;
    }

    void open() {
        // setup takes the activity through create, start and resume. Robolectric never makes a
        // surface on its own, so createSurface follows.
        controller = Robolectric.buildActivity(PhotoSequenceLite.class).setup();
        activity = controller.get();
        createSurface();
    }

    void createSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.previewSurface).getFakeSurfaceHolder();
        // The callback list is copied, so a callback that registers or removes callbacks during
        // surfaceCreated cannot disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Reports the surface at the preview size, after every callback has seen surfaceCreated.
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, W, H);
        TestSupport.idle();
    }

    Camera camera() throws Exception {
        // Reads the private camera field of the activity's manager, so the test works on the same
        // Camera the screen drives.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity.cameraManager);
    }

    void touch(int action, float x, float y) {
        // Down time, event time and meta state are 0. Coordinates are relative to the shutter
        // button, so negative ones lie off it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.shutterButton.dispatchTouchEvent(event);
        event.recycle();
        TestSupport.idle();
    }

    void frames(byte[]... frames) throws Exception {
        for (byte[] frame : frames) {
            // Every frame goes in before a single idle, so the handler work from all of them runs
            // together.
            shadowOf(camera()).invokePreviewCallback(frame);
        }
        TestSupport.idle();
    }

    /** Runs the service started at message 8, as its worker thread would. */
    void runSaver() {
        // Consumes the pending service start; the assertion fails if something other than
        // FrameCaptureService was started.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(FrameCaptureService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is protected but callable because the test shares the service's package.
        // It runs on the test thread instead of a worker.
        Robolectric.buildService(FrameCaptureService.class, intent).create().get().onHandleIntent(intent);
        TestSupport.idle();
    }

    Dialog dialog(int id) {
        Dialog dialog = shadowOf(activity).getDialogById(id);
        // A dialog that was never created, or was dismissed, returns null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    double aspectRatio() throws Exception {
        Field field = PreviewFrameLayout.class.getDeclaredField("aspectRatio");
        field.setAccessible(true);
        // Reads the private aspectRatio of the PreviewFrameLayout found by id.
        return field.getDouble(activity.findViewById(R.id.previewFrame));
    }

    static int pixel(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Samples the centre pixel, away from the image borders.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void assertSize(File file, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Compares WxH strings, so a failure shows both sizes together with the file name.
        assertEquals(file.getName(), w + "x" + h, options.outWidth + "x" + options.outHeight);
    }

    @Test
    public void openingTheCameraStartsThePreviewAndReadiesTheScreen() throws Exception {
        open();
        // The shadow camera must be previewing once the surface exists.
        assertTrue(shadowOf(camera()).isPreviewing());
        Camera.Size size = camera().getParameters().getPreviewSize();
        // The 400x240 size added in setUp is the one chosen.
        assertEquals(W + "x" + H, size.width + "x" + size.height);
        // 5/3 is about 1.667, and 0.01 is the tolerance.
        assertEquals(5 / 3.0, aspectRatio(), 0.01);
        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
        assertTrue(activity.ready);
        // The session directory gets a .nomedia file on opening.
        assertTrue(new File(PhotoSequence.getSessionDir(), ".nomedia").exists());
        // Neither storage dialog, 3 or 4, shows when storage is mounted with room.
        assertNull(dialog(3));
        assertNull(dialog(4));
        // Placed at an offset in its parent, the frame keeps the size it was measured to.
        View layout = activity.findViewById(R.id.previewFrame), frame = activity.findViewById(R.id.frame);
        layout.layout(10, 20, 10 + layout.getWidth(), 20 + layout.getHeight());
        // Measured and laid-out sizes must agree as WxH strings.
        assertEquals(frame.getMeasuredWidth() + "x" + frame.getMeasuredHeight(), frame.getWidth() + "x" + frame.getHeight());
    }

    @Test
    public void openingWithoutCardOrRoomShowsTheStorageDialog() {
        // With the card removed, opening shows dialog 4.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        assertNotNull(dialog(4));
        // The first instance is finished before a second is built with storage mounted.
        activity.finish();

        TestSupport.mountStorage();
        // 100 blocks with 0 free and 0 available: mounted but full, which shows dialog 3.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        open();
        assertNotNull(dialog(3));
    }

    List<String> settingTitles() {
        // Titles come in the order of activity.cameraSettings, which matches the row order of the
        // settings list.
        List<String> titles = new ArrayList<>();
        for (CameraOption option : activity.cameraSettings) titles.add(option.getTitle());
        return titles;
    }

    CameraOption openSetting(String title) {
        // Clicks the row whose index matches the title, then returns the option that the click
        // selected.
        shadowOf((ListView) activity.findViewById(R.id.settingsList)).performItemClick(settingTitles().indexOf(title));
        return activity.cameraSettings.get(activity.selectedSettingIndex);
    }

    void choose(String value) {
        // The value is looked up in the option list of the currently selected setting, so
        // openSetting must come first.
        List<?> options = activity.cameraSettings.get(activity.selectedSettingIndex).getOptions();
        shadowOf(activity.valueList).performItemClick(options.indexOf(value));
        TestSupport.idle();
    }

    void clickSetting(String title, String value) {
        openSetting(title);
        choose(value);
    }

    void key(int code) {
        // Only a key-down event is dispatched. The second of looper time lets delayed UI work run
        // before the next check.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void settingsPanelListsAndChangesTheCameraSettings() throws Exception {
        open();
        // MENU opens the overlay and moves uiState to SP_STATE_SETTING.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.settingsOverlay.getVisibility());
        assertEquals(PhotoSequence.SP_STATE_SETTING, activity.uiState);
        // Six settings, in exactly this order.
        assertEquals(List.of("previewsize", "shutterspeed", "flashmode", "shuttersound", "focusmode",
                "exposurecompensation"), settingTitles());
        // The pro path, just behind the lite check: a larger preview size, and the panel closes.
        CameraOption sizes = openSetting("previewsize");
        activity.applySetting(sizes, sizes.getOptions().indexOf("640x480"));
        // A back press closes the panel after the setting has been applied.
        activity.handleBackPress();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 640 wide, with the ratio 4/3, about 1.333.
        assertEquals(640, camera().getParameters().getPreviewSize().width);
        assertEquals(4 / 3.0, aspectRatio(), 0.01);
        assertEquals(View.GONE, activity.settingsOverlay.getVisibility());

        // The on-screen settings button reopens the panel, as MENU does.
        activity.findViewById(R.id.settingsButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        openSetting("flashmode");
        assertEquals(View.VISIBLE, activity.valueListContainer.getVisibility());
        // The first two values offered for flash are off and on.
        assertEquals(List.of("off", "on"), List.of(activity.valueList.getAdapter().getItem(0), activity.valueList.getAdapter().getItem(1)));
        choose("on");
        assertEquals("on", camera().getParameters().getFlashMode());
        clickSetting("shutterspeed", "50");
        clickSetting("shuttersound", "Chirp");
        // BACK closes the panel and returns uiState to SP_STATE_MAIN.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(PhotoSequence.SP_STATE_MAIN, activity.uiState);
        assertEquals(View.GONE, activity.settingsOverlay.getVisibility());
        // The chosen values persist as strings in APP_PREFERENCES.
        SharedPreferences prefs = activity.getSharedPreferences("APP_PREFERENCES", 0);
        assertEquals("50", prefs.getString("shutterspeed", null));
        assertEquals("Chirp", prefs.getString("shuttersound", null));
    }

    @Test
    public void liteAllowsOnlySmallPreviewSizes() throws Exception {
        open();
        key(KeyEvent.KEYCODE_MENU);
        // Through the list, 640x480 brings up dialog 10, and the preview size stays at W.
        clickSetting("previewsize", "640x480");
        AlertDialog lite = (AlertDialog) dialog(10);
        assertEquals(W, camera().getParameters().getPreviewSize().width);
        // The negative button only closes the dialog; the screen stays open.
        lite.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(dialog(10));
        assertFalse(activity.isFinishing());
        // 320x240 is accepted without any dialog.
        choose("320x240");
        assertEquals(320, camera().getParameters().getPreviewSize().width);

        // Advances a second, as key does, before the panel is opened again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        key(KeyEvent.KEYCODE_MENU);
        clickSetting("previewsize", "640x480");
        ((AlertDialog) dialog(10)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button starts another activity and finishes this screen.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://market.android.com/details?id=com.seltania.photosequencepro", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** Presses the shutter, feeds the frames, releases and runs the saver; returns the viewer's intent. */
    Intent takeSequence(byte[]... frames) throws Exception {
        // Down, frames, up, then the saver, in that order. The method returns null when no viewer
        // was started.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        frames(frames);
        touch(MotionEvent.ACTION_UP, 5, 5);
        runSaver();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void holdingTheShutterTakesASequenceAndOpensTheViewer() throws Exception {
        // Shutter speed 100 and the Beep sound are committed before opening, so the activity
        // starts with them.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFERENCES", 0).edit().putString("shutterspeed", "100")
                .putString("shuttersound", "Beep").putFloat("AppVersion", 1f).commit();
        open();
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // A press on the button marks the shutter busy.
        assertTrue(activity.shutterBusy);
        // The first frame only primes the shutter-speed count; at speed 100 every later frame is kept.
        frames(RED, RED, BLUE);
        ProgressBar progress = (ProgressBar) ((ViewGroup) activity.findViewById(R.id.captureOverlay)).getChildAt(0);
        // Three frames give progress 2 out of a maximum of 100.
        assertEquals(2, progress.getProgress());
        assertEquals(100, progress.getMax());
        // The Beep preference plays that raw sound.
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.beep));
        // Dragging off the shutter and back on leaves the capture armed to save.
        touch(MotionEvent.ACTION_MOVE, -50, -50);
        touch(MotionEvent.ACTION_MOVE, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        // After release the overlay is emptied and save dialog 0 shows.
        assertFalse(activity.shutterBusy);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.captureOverlay)).getChildCount());
        assertNotNull(dialog(0));
        runSaver();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The viewer is SequenceViewFramesAds, with the session named in the session_name extra.
        assertEquals(SequenceViewFramesAds.class.getName(), viewer.getComponent().getClassName());
        File dir = TestSupport.sequenceDir(viewer.getStringExtra("session_name"));
        File thumbs = new File(dir, "thumbnails");
        assertNull(dialog(0));
        // Full frame 400x240, thumbnail 133x80, mini thumbnail 33x20.
        assertSize(new File(dir, "PS000.jpg"), W, H);
        assertSize(new File(thumbs, "PS000.jpg"), W / 3, H / 3);
        assertSize(new File(thumbs, "PS000_m.jpg"), W / 12, H / 12);
        // The two kept frames are the second RED and the BLUE, so PS000 is red, PS001 is blue, and
        // there is no PS002.
        assertTrue(Color.red(pixel(new File(dir, "PS000.jpg"))) > 200);
        assertTrue(Color.blue(pixel(new File(dir, "PS001.jpg"))) > 200);
        assertTrue(Color.blue(pixel(new File(thumbs, "PS001_m.jpg"))) > 200);
        assertFalse(new File(dir, "PS002.jpg").exists());
        ExifInterface exif = new ExifInterface(new File(dir, "PS001.jpg").getPath());
        // The Make tag is a fixed string, and orientation 1 is recorded when no orientation change
        // was reported.
        assertEquals("PhotoSequence Pro", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    List<String> sessions() {
        List<String> names = new ArrayList<>();
        // listFiles is null if the directory is missing; open creates it, as the .nomedia check
        // shows.
        for (File file : PhotoSequence.getSessionDir().listFiles()) if (file.isDirectory()) names.add(file.getName());
        return names;
    }

    @Test
    public void aFullBufferStopsTheCapture() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // Delivers 101 callbacks alternating RED and BLUE while the shutter stays down.
        for (int i = 0; i <= 100; i++) shadowOf(camera()).invokePreviewCallback(i % 2 == 0 ? RED : BLUE);
        TestSupport.idle();
        // The capture stopped by itself, with 100 images allocated and the saver started.
        assertFalse(activity.shutterBusy);
        assertNotNull(dialog(0));
        assertEquals(100, activity.cameraManager.getAllocatedImageCount());
        assertNotNull(shadowOf(activity).getNextStartedService());
        // A further frame and the release change nothing, and start no second service.
        frames(RED);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(100, activity.cameraManager.getAllocatedImageCount());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void draggingOffTheShutterAbortsAndDeletesTheSession() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        frames(RED, RED);
        // The session directory appears during the capture.
        assertEquals(1, sessions().size());
        // Moving to x = -50 leaves the button, so the release there aborts.
        touch(MotionEvent.ACTION_MOVE, -50, 5);
        touch(MotionEvent.ACTION_UP, -50, 5);
        // The saver still runs, but it starts no viewer, leaves no session and closes dialog 0.
        runSaver();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(), sessions());
        assertNull(dialog(0));
    }

    @Test
    public void aPauseWhileSavingShowsTheSaveDialogAgainSizedToTheFrames() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        frames(RED, RED, BLUE);
        touch(MotionEvent.ACTION_UP, 5, 5);
        // Three frames give a save dialog with a maximum of 2.
        assertEquals(2, ((ProgressDialog) dialog(0)).getMax());
        activity.cameraManager.requestCapture(); // the service's worker has begun saving
        // Pausing and resuming rebuilds the screen, so the surface is faked again.
        controller.pause().resume();
        createSurface();
        // The save dialog shows again with the same maximum of 2.
        assertEquals(2, ((ProgressDialog) dialog(0)).getMax());
    }

    @Test
    public void theSaveDialogsAbortButtonDeletesTheSession() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        frames(RED, RED, BLUE);
        touch(MotionEvent.ACTION_UP, 5, 5);
        ((AlertDialog) dialog(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(dialog(0));
        runSaver();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(), sessions());
    }

    @Test
    public void aCaptureWithoutFramesShowsTheHintAndDeletesTheSession() throws Exception {
        open();
        // A press with no frames gives no viewer, shows dialog 1 and leaves no session.
        assertNull(takeSequence());
        assertNotNull(dialog(1));
        assertEquals(List.of(), sessions());
    }

    @Test
    public void noRoomAtTheShutterShowsTheSpaceDialog() {
        open();
        // The storage is made full after opening, so only the shutter press meets it: dialog 3
        // shows, the shutter is not busy, and no session exists.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        assertNotNull(dialog(3));
        assertFalse(activity.shutterBusy);
        assertEquals(List.of(), sessions());
    }

    void assertAlertClosesTheScreen() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must carry the errorMessage string, and its neutral button finishes the
        // screen.
        assertEquals(activity.getString(R.string.errorMessage), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraFailuresShowTheAlertThatClosesTheScreen() {
        // A camera offering only sizes too large to capture: the preview fails (message 40).
        Camera probe = Camera.open(0);
        // Only 2000x1500 and 2048x1536 are offered, and the test expects the alert.
        probe.getParameters().set("preview-size-values", "2000x1500,2048x1536");
        probe.release();
        open();
        assertAlertClosesTheScreen();
        // The camera does not open (message 2, as CameraManager.openCamera sends it).
        probe.getParameters().set("preview-size-values", "320x240,640x480");
        open();
        // Sent straight to the manager's handler.
        activity.cameraManager.handler.sendEmptyMessage(2);
        TestSupport.idle();
        assertAlertClosesTheScreen();
    }

    @Test
    public void theDeviceOrientationDecidesTheExifOrientation() throws Exception {
        open();
        // The private orientation listener is reached by reflection and fed degrees directly.
        Field field = PhotoSequence.class.getDeclaredField("orientationListener");
        field.setAccessible(true);
        OrientationListener listener = (OrientationListener) field.get(activity);
        // 260 degrees before the press leads to EXIF orientation 6 on PS001.
        listener.onOrientationChanged(260);
        Intent viewer = takeSequence(RED, RED, BLUE);
        File first = new File(TestSupport.sequenceDir(viewer.getStringExtra("session_name")), "PS001.jpg");
        assertEquals("6", new ExifInterface(first.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
        // A later press starts a new session, which counts from 000 again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 170 degrees leads to EXIF orientation 1.
        listener.onOrientationChanged(170);
        viewer = takeSequence(BLUE);
        File second = TestSupport.sequenceDir(viewer.getStringExtra("session_name"));
        assertEquals("1", new ExifInterface(new File(second, "PS000.jpg").getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
        // One BLUE frame gives PS000 and no PS001.
        assertFalse(new File(second, "PS001.jpg").exists());
    }
}
