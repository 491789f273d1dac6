/*
 * Renderer that draws the current frame bitmap through one of a fixed list of shader effects. When
 * a save is pending, the draw callback writes effect renders to disk instead. selectEffect only
 * records a pending index, and the next onDrawFrame applies it through applyEffect. startSave,
 * startSaveAndRun and startSaveSequence create a SequenceFrame in currentSave; each later
 * onDrawFrame does save work and reports to the Handler with numeric message codes until the save
 * is reset. The setters and the render callbacks share state through plain fields.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.seltania.camera.CameraManager;
import com.seltania.camera.CameraUtils;
import com.seltania.glsurfaceview.Renderer;
import com.seltania.shader.BlurFilter;
import com.seltania.shader.BlurSFX;
import com.seltania.shader.BrickFilter;
import com.seltania.shader.BumpyFilter;
import com.seltania.shader.EdgeFilter;
import com.seltania.shader.GrainFilter;
import com.seltania.shader.HazeFilter;
import com.seltania.shader.InvertFilter;
import com.seltania.shader.LofiFilter;
import com.seltania.shader.NoiseFilter;
import com.seltania.shader.PaperFilter;
import com.seltania.shader.PassthroughFilter;
import com.seltania.shader.PencilFilter;
import com.seltania.shader.QuadEffectTypeOne;
import com.seltania.shader.QuadEffectTypeTwo;
import com.seltania.shader.SepiaFilter;
import com.seltania.shader.ShaderEffect;
import com.seltania.shader.ShaderSFXA;
import com.seltania.shader.ShaderSFXAB;
import com.seltania.shader.ShaderSFXB;
import com.seltania.shader.SharpenFilter;
import com.seltania.shader.SketchFilter;
import com.seltania.shader.SoftFilter;
import com.seltania.shader.VignetteFilter;
import com.seltania.shader.VintageFilter;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

final class SequenceViewGLRenderer implements Renderer {
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private int textureWidth = -1;
    private int textureHeight = -1;
    /**
     * effectIndex is the effect actually applied, or -1 until applyEffect succeeds.
     * pendingEffectIndex is the requested one, applied on the next draw while needsEffectUpdate is
     * set.
     */
    private int effectIndex = -1;
    private int pendingEffectIndex = -1;
    private Bitmap bitmap = null;
    private Bitmap overlayBitmap = null;
    private boolean needsEffectUpdate = false;
    /**
     * surfaceReady is set by setBitmap and cleared by onSurfaceCreated, so normal rendering waits
     * for a bitmap after each new surface.
     */
    private boolean surfaceReady = false;
    private Handler handler = null;
    private ArrayList effects = null;
    private ShaderEffect currentEffect = null;
    /**
     * outputWidth and outputHeight hold the screen size with the larger side first, and they size
     * the thumbnails made during a sequence save.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;
    /**
     * currentSave is the save in progress, or null. While it is non-null, onDrawFrame does save
     * work and skips normal rendering.
     */
    private SequenceFrame currentSave = null;

    public SequenceViewGLRenderer(Context context, Handler handler,
            int width, int height) {
        this.handler = handler;
        // The sides are swapped when needed so the longer one is always the width; for example,
        // 480 by 800 is stored as 800 by 480.
        if (width > height) {
            this.outputWidth = width;
            this.outputHeight = height;
        } else {
            this.outputWidth = height;
            this.outputHeight = width;
        }
        DebugManager.logDebug("SequenceViewGLRenderer", "Screen width, height -->" + this.outputWidth + "," + this.outputHeight);
        // The order of this list defines the indexes used by selectEffect and applyEffect: 24
        // effects numbered 0 to 23, with index 0 the PassthroughFilter that onDrawFrame falls back
        // to when applying an effect fails.
        this.effects = new ArrayList();
        this.effects.add(new PassthroughFilter(context));
        this.effects.add(new LofiFilter(context));
        this.effects.add(new PencilFilter(context));
        this.effects.add(new SketchFilter(context));
        this.effects.add(new EdgeFilter(context));
        this.effects.add(new BrickFilter(context));
        this.effects.add(new BumpyFilter(context));
        this.effects.add(new BlurSFX(context));
        this.effects.add(new QuadEffectTypeTwo(context));
        this.effects.add(new VintageFilter(context));
        this.effects.add(new BlurFilter(context));
        this.effects.add(new ShaderSFXA(context));
        this.effects.add(new HazeFilter(context));
        this.effects.add(new NoiseFilter(context));
        this.effects.add(new VignetteFilter(context));
        this.effects.add(new SharpenFilter(context));
        this.effects.add(new SepiaFilter(context));
        this.effects.add(new GrainFilter(context));
        this.effects.add(new QuadEffectTypeOne(context));
        this.effects.add(new SoftFilter(context));
        this.effects.add(new ShaderSFXB(context));
        this.effects.add(new ShaderSFXAB(context));
        this.effects.add(new PaperFilter(context));
        this.effects.add(new InvertFilter(context));
    }

    /**
     * Out-of-range indexes are reported and ignored, and selecting the already applied effect does
     * nothing. With 24 effects, -1 or 24 is rejected, while 5 is queued unless 5 is already
     * current.
     */
    public final void selectEffect(int index) {
        if ((this.effects == null) || (index < 0)
                || (index >= this.effects.size())) {
            DebugManager.reportError("SequenceViewGLRenderer",
                    "Invalid FX index: " + index);
        } else {
            if (index == this.effectIndex) {
                return;
            }
            this.pendingEffectIndex = index;
            this.needsEffectUpdate = true;
        }
    }

    public final int getEffectIndex() {
        return this.effectIndex;
    }

    /**
     * The size is kept for the next applyEffect and is also pushed to the current effect at once
     * if there is one.
     */
    public final void setTextureSize(int width, int height) {
        this.textureWidth = width;
        this.textureHeight = height;
        if (this.currentEffect != null) {
            this.currentEffect.setImageSize(width, height);
        }
    }

    /**
     * The bitmap is kept for later effect switches, and setting it marks the surface ready so
     * onDrawFrame starts rendering.
     */
    public final void setBitmap(Bitmap bitmap) {
        if (this.currentEffect != null) {
            this.currentEffect.loadBitmap(bitmap);
        }
        this.bitmap = bitmap;
        this.surfaceReady = true;
    }

    @Override
    public final void onSurfaceCreated() {
        DebugManager.logDebug("SequenceViewGLRenderer", "onSurfaceCreated");
        if (this.currentEffect != null) {
            this.currentEffect.setMode(0);
        }
        this.surfaceReady = false;
        if (this.currentSave != null) {
            this.currentSave.setCancelled(false);
        }
    }

    @Override
    public final void onDrawFrame() {
        // Any single image or sequence save takes over the draw call; the method returns after the
        // save step without normal rendering.
        if ((this.currentSave != null)
                && ((this.currentSave.isSingleImageSave()) || (this.currentSave
                        .isSequenceSave()))) {
            if (this.currentEffect != null) {
                DecimalFormat frameNumberFormat = new DecimalFormat("000");
                // The single image branch writes the frame at getPosition. The sequence branch
                // writes frame getLoaded on each call until the save is complete.
                if (this.currentSave.isSingleImageSave()) {
                    // Message 8 is sent before the single image render starts.
                    if (this.handler != null) {
                        this.handler.sendMessage(this.handler
                                .obtainMessage(8));
                    }
                    int saveResult;
                    int retryLowRes;
                    // The output name joins the save path, frame position and effect name, for
                    // example <path>_3_<effect name>.jpg for position 3.
                    String fxImagePath = this.currentSave.getPath() + "_"
                            + this.currentSave.getPosition() + "_"
                            + this.currentEffect.getEffectName(this.effectIndex)
                            + ".jpg";
                    BitmapCache sequence = this.currentSave
                            .getSequence();
                    // A positive saveHdRender result means the render was not written, and it
                    // makes the code retry from the lower resolution frame bitmap.
                    saveResult = 0;
                    try {
                        Bitmap source = sequence
                                .getOriginalBitmap(this.currentSave.getPosition());
                        saveResult = this.currentEffect.saveHdRender(source,
                                fxImagePath, this.currentSave.getQuality());
                        if (saveResult > 0) {
                            DebugManager
                                    .logDebug("SequenceViewGLRenderer",
                                            "Unable to save image with FX at full resolution");
                            retryLowRes = 1;
                        } else {
                            retryLowRes = 0;
                        }
                        // On a normal return the original bitmap is recycled, whether or not the
                        // save succeeded.
                        if (source != null) {
                            source.recycle();
                        }
                    } catch (OutOfMemoryError e) {
                        DebugManager
                                .logDebug("SequenceViewGLRenderer",
                                        "Unable to save image with FX at full resolution");
                        retryLowRes = 1;
                    }
                    // Retry from the lower resolution frame when the full resolution save failed
                    if (retryLowRes != 0) {
                        // An exception from the retry is reported and leaves saveResult at its
                        // last value.
                        try {
                            Bitmap frameBitmap = sequence
                                    .getFrameBitmap(this.currentSave
                                            .getPosition());
                            saveResult = this.currentEffect.saveHdRender(frameBitmap,
                                    fxImagePath, this.currentSave.getQuality());
                        } catch (Exception e) {
                            DebugManager.reportExceptionWithMessage(
                                    e,
                                    "SequenceViewGLRenderer",
                                    "Unable to save GL render for " + fxImagePath
                                            + "." + e.getMessage());
                        }
                    }
                    if (this.handler != null) {
                        Message message;
                        // A positive result sends message 18. Otherwise message 16 carries the
                        // written path in obj, with arg1 set to 1 when the save was marked done
                        // (as startSaveAndRun does) and 0 otherwise.
                        if (saveResult > 0) {
                            message = this.handler
                                    .obtainMessage(18);
                            this.handler.sendMessage(message);
                        } else {
                            message = this.handler
                                    .obtainMessage(16);
                            message.obj = fxImagePath;
                            message.arg1 = 0;
                            if (this.currentSave.isDone()) {
                                message.arg1 = 1;
                            }
                            this.handler.sendMessage(message);
                        }
                    }
                } else if (this.currentSave.isSequenceSave()) {
                    // A cancelled save: message 17 is sent and loaded is set to
                    // total to end the save.
                    if (this.currentSave.isCancelled()) {
                        if (this.handler != null) {
                            Message message = this.handler
                                    .obtainMessage(17);
                            message.obj = this.currentSave.getSessionName();
                            this.handler.sendMessage(message);
                        }
                        this.currentSave.setLoaded(this.currentSave
                                .getTotal());
                    } else {
                        DebugManager.logDebug(
                                "SequenceViewGLRenderer",
                                "Saving image idx " + this.currentSave.getLoaded() + " out of " + this.currentSave.getTotal());
                        // The index is padded to three digits, so frame 7 gives <frame prefix>007.jpg,
                        // <thumbnail prefix>007.jpg and <micro thumbnail prefix>007_m.jpg, while 1000 stays 1000.
                        String framePath = this.currentSave.getFramePrefix()
                                + frameNumberFormat.format(this.currentSave
                                        .getLoaded()) + ".jpg";
                        String thumbnailPath = this.currentSave.getThumbnailPrefix()
                                + frameNumberFormat.format(this.currentSave
                                        .getLoaded()) + ".jpg";
                        String microThumbnailPath = this.currentSave.getMicroThumbnailPrefix()
                                + frameNumberFormat.format(this.currentSave
                                        .getLoaded()) + "_m.jpg";
                        BitmapCache sequence = this.currentSave
                                .getSequence();
                        Bitmap source;
                        // After a failed attempt the frame bitmap is used instead of the
                        // original.
                        if (this.currentSave.isLowResFallback()) {
                            source = sequence
                                    .getFrameBitmap(this.currentSave.getLoaded());
                        } else {
                            source = sequence
                                    .getOriginalBitmap(this.currentSave.getLoaded());
                        }
                        // A null source skips the write but still sends progress and advances
                        // loaded, so that frame is passed over.
                        if (source != null) {
                            boolean frameSaved = false;
                            try {
                                this.currentSave.beginFrameSave();
                                // A positive result is a failed save, handled as a thrown one.
                                if (this.currentEffect.saveHdRender(
                                        source,
                                        framePath,
                                        this.currentSave.getQuality()) > 0) {
                                    throw new RuntimeException("Unable to save " + framePath);
                                }
                                frameSaved = true;
                            } catch (Exception e) {
                                // The first failure switches the whole save to low-res fallback
                                // and sets loaded to -1, so the increment below restarts at frame
                                // 0 using frame bitmaps. A failure that happens while already in
                                // fallback is reported, and that frame is skipped.
                                if (this.currentSave.isLowResFallback()) {
                                    DebugManager
                                            .reportExceptionWithMessage(
                                                    e,
                                                    "SequenceViewGLRenderer",
                                                    "Unable to save sequence with FX even at low res");
                                } else {
                                    DebugManager
                                            .logDebug("SequenceViewGLRenderer",
                                                    "Unable to save sequence with FX at full res");
                                    this.currentSave.setLowResFallback(true);
                                    this.currentSave.setLoaded(-1);
                                }
                            }
                            // The Exif tags and both smaller copies are made from the written
                            // file, only when it was written, after the source bitmap is recycled.
                            source.recycle();
                            if (frameSaved) {
                                CameraUtils.writeExifTags(framePath, "PhotoSequence Pro");
                                BitmapCache.createThumbnails(
                                        new File(framePath),
                                        thumbnailPath,
                                        microThumbnailPath,
                                        this.outputWidth,
                                        this.outputHeight);
                            }
                        }
                        // Message 1 carries the number of frames handled, loaded plus one: 3 after
                        // frame index 2, or 0 right after a fallback restart.
                        if (this.handler != null) {
                            Message message = this.handler
                                    .obtainMessage(1);
                            message.arg1 = (1 + this.currentSave
                                    .getLoaded());
                            this.handler.sendMessage(message);
                        }
                        this.currentSave.setLoaded(1 + this.currentSave
                                .getLoaded());
                    }
                    // Message 4 with the session name is sent only when a save completes without being
                    // cancelled.
                    if ((!this.currentSave.isCancelled())
                            && (this.currentSave.isComplete())
                            && (this.handler != null)) {
                        Message message = this.handler.obtainMessage(4);
                        message.obj = this.currentSave.getSessionName();
                        this.handler.sendMessage(message);
                    }
                }
            }
            // A single image save stops after one call and a sequence save stops once complete.
            // needsEffectUpdate makes the next draw reapply the pending effect before normal
            // rendering.
            if ((this.currentSave.isSingleImageSave())
                    || ((this.currentSave.isSequenceSave()) && (this.currentSave
                            .isComplete()))) {
                DebugManager.logDebug("SequenceViewGLRenderer",
                        "Stopping render save");
                // The save object is reset and detached, so the next draw renders normally.
                this.currentSave.reset();
                this.currentSave = null;
                this.needsEffectUpdate = true;
            }
            return;
        }
        // Normal rendering draws nothing until setBitmap has marked the surface ready.
        if (this.surfaceReady) {
            if (this.needsEffectUpdate) {
                // If applying fails, pendingEffectIndex drops to 0 and needsEffectUpdate stays
                // set, so the next draw tries the PassthroughFilter. Nothing is rendered on the
                // failed call.
                int result = applyEffect(this.pendingEffectIndex);
                if (result > 0) {
                    this.pendingEffectIndex = 0;
                    this.needsEffectUpdate = true;
                    return;
                }
                this.needsEffectUpdate = false;
            }
            if (this.currentEffect != null) {
                this.currentEffect.render();
            }
        }
    }

    @Override
    public final void onSurfaceChanged(int width,
            int height) {
        DebugManager
                .logDebug("SequenceViewGLRenderer",
                        "onSurfaceChanged: setting Width and Height to: " + width + "," + height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        if (this.currentEffect != null) {
            this.currentEffect.setViewport(width, height);
        }
    }

    /**
     * The previous effect is released before switching, even if the new one then fails. A positive
     * setMode result is returned and effectIndex keeps its old value; otherwise the new effect
     * receives the stored viewport, image size and bitmap. An index outside the list throws from
     * ArrayList.get, because only selectEffect checks the range.
     */
    public final int applyEffect(int index) {
        int result = 0;
        if (this.currentEffect != null) {
            this.currentEffect.release();
        }
        this.currentEffect = ((ShaderEffect) this.effects.get(index));
        if (this.currentEffect != null) {
            int val = this.currentEffect.setMode(0);
            if (val > 0) {
                result = val;
            } else {
                this.currentEffect.setViewport(this.surfaceWidth,
                        this.surfaceHeight);
                this.currentEffect.setImageSize(this.textureWidth, this.textureHeight);
                this.currentEffect.loadBitmap(this.bitmap);
                this.effectIndex = index;
            }
        }
        return result;
    }

    public final SequenceFrame getCurrentSave() {
        return this.currentSave;
    }

    /**
     * Message 2 carries the frame count of the save's sequence, so frame must not be null.
     */
    public final void setCurrentSave(SequenceFrame frame) {
        this.currentSave = frame;
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(2);
            message.arg1 = frame.getSequence().size();
            this.handler.sendMessage(message);
        }
    }

    /**
     * This only sets a flag. The sequence branch of onDrawFrame checks it on its next call, sends
     * message 17 and ends the save; the single image branch does not check it.
     */
    public final void cancelSave() {
        if (this.currentSave != null) {
            this.currentSave.setCancelled(true);
        }
    }

    /**
     * A request made while a save is active is logged and dropped. Otherwise a save of frame
     * startIndex is queued and runs on the next draw call.
     */
    public final void startSave(BitmapCache gallery, int startIndex,
            String path, int savequality) {
        if (this.currentSave != null) {
            DebugManager
                    .logDebug("SequenceViewGLRenderer",
                            "Trying to save while another save fx is still in progress. Ignoreing request");
        } else {
            this.currentSave = new SequenceFrame(
                    gallery, gallery.getSequenceName(), startIndex, path,
                    savequality, true, false);
        }
    }

    /**
     * markDone makes the completion message 16 carry arg1 1.
     */
    public final void startSaveAndRun(BitmapCache gallery,
            int startIndex, String path, int savequality) {
        startSave(gallery, startIndex, path, savequality);
        if (this.currentSave != null) {
            this.currentSave.markDone();
        }
    }

    public final void startSaveSequence(BitmapCache gallery, String path,
            int savequality) {
        if (this.currentSave != null) {
            DebugManager
                    .logDebug("SequenceViewGLRenderer",
                            "Trying to save while another save fx is still in progress. Ignoreing request");
        } else {
            // A sequence save starts at frame 0 under a new timestamped session. The frame prefix is the
            // full-size file prefix and the other two are thumbnail prefixes; the frame number
            // and suffix are added per frame.
            this.currentSave = new SequenceFrame(
                    gallery, gallery.getSequenceName(), 0, path,
                    savequality, false, true);
            String filename = CameraManager
                    .getFilePrefix();
            String timestamp = PhotoSequence
                    .getTimestampString();
            this.currentSave.setSessionName(timestamp);
            this.currentSave.setFramePrefix(PhotoSequence
                    .getSessionFile(timestamp) + "/" + filename);
            this.currentSave.setThumbnailPrefix(SequenceManager
                    .getThumbnailDir(timestamp).toString()
                    + "/" + filename);
            this.currentSave.setMicroThumbnailPrefix(SequenceManager
                    .getThumbnailDir(timestamp).toString()
                    + "/" + filename);
            // Total is the gallery size and loaded starts at 0, so a 5-frame gallery writes frames
            // 000 to 004, sends progress values 1 to 5, and message 2 announces 5.
            this.currentSave.setTotal(gallery.size());
            this.currentSave.setLowResFallback(false);
            this.currentSave.setLoaded(0);
            if (this.handler != null) {
                Message message = this.handler.obtainMessage(2);
                message.arg1 = gallery.size();
                this.handler.sendMessage(message);
            }

        }
    }

    /**
     * Dropping the handler stops all further messages, because every send checks it for null;
     * rendering and saving still continue.
     */
    public final void release() {
        this.handler = null;
    }
}
