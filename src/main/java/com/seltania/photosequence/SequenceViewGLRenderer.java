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

/**
 * Draws the current bitmap through the selected shader effect and, while a save is in progress,
 * writes frames with that effect to disk. Effect switches and saves only take effect inside
 * onDrawFrame; the other setters just record state.
 */
final class SequenceViewGLRenderer implements Renderer {
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private int offsetX = -1;
    private int offsetY = -1;
    private int effectIndex = -1;
    private int pendingEffectIndex = -1;
    private Bitmap bitmap = null;
    private Bitmap overlayBitmap = null;
    private boolean needsEffectUpdate = false;
    private boolean surfaceReady = false;
    private Handler handler = null;
    private ArrayList effects = null;
    private ShaderEffect currentEffect = null;
    private int outputWidth = -1;
    private int outputHeight = -1;
    private SequenceFrame currentSave = null;

    /**
     * The larger size always becomes the output width, so 480 and 800 give 800 by 480 in either
     * order.
     */
    public SequenceViewGLRenderer(Context paramContext, Handler paramHandler,
            int paramInt1, int paramInt2) {
        this.handler = paramHandler;
        if (paramInt1 > paramInt2) {
            this.outputWidth = paramInt1;
            this.outputHeight = paramInt2;
        } else {
            this.outputWidth = paramInt2;
            this.outputHeight = paramInt1;
        }
        DebugManager.logDebug("SequenceViewGLRenderer", new StringBuilder(
                "Screen width, height -->").append(this.outputWidth)
                .append(",").append(this.outputHeight).toString());
        // Effect indices are positions in this list, 0 to 23. Index 0 is the passthrough effect
        // that onDrawFrame falls back to after a failed switch.
        this.effects = new ArrayList();
        this.effects.add(new PassthroughFilter(paramContext));
        this.effects.add(new LofiFilter(paramContext));
        this.effects.add(new PencilFilter(paramContext));
        this.effects.add(new SketchFilter(paramContext));
        this.effects.add(new EdgeFilter(paramContext));
        this.effects.add(new BrickFilter(paramContext));
        this.effects.add(new BumpyFilter(paramContext));
        this.effects.add(new BlurSFX(paramContext));
        this.effects.add(new QuadEffectTypeTwo(paramContext));
        this.effects.add(new VintageFilter(paramContext));
        this.effects.add(new BlurFilter(paramContext));
        this.effects.add(new ShaderSFXA(paramContext));
        this.effects.add(new HazeFilter(paramContext));
        this.effects.add(new NoiseFilter(paramContext));
        this.effects.add(new VignetteFilter(paramContext));
        this.effects.add(new SharpenFilter(paramContext));
        this.effects.add(new SepiaFilter(paramContext));
        this.effects.add(new GrainFilter(paramContext));
        this.effects.add(new QuadEffectTypeOne(paramContext));
        this.effects.add(new SoftFilter(paramContext));
        this.effects.add(new ShaderSFXB(paramContext));
        this.effects.add(new ShaderSFXAB(paramContext));
        this.effects.add(new PaperFilter(paramContext));
        this.effects.add(new InvertFilter(paramContext));
    }

    /**
     * Only records the request, and the switch happens on the next draw. An out-of-range index is
     * reported and ignored, and re-selecting the current index does nothing.
     */
    public final void selectEffect(int paramInt) {
        if ((this.effects == null) || (paramInt < 0)
                || (paramInt >= this.effects.size())) {
            DebugManager.reportError("SequenceViewGLRenderer",
                    new StringBuilder("Invalid FX index: ").append(paramInt)
                            .toString());
        } else {
            if (paramInt == this.effectIndex) {
                return;
            }
            this.pendingEffectIndex = paramInt;
            this.needsEffectUpdate = true;
        }
    }

    public final int getEffectIndex() {
        return this.effectIndex;
    }

    /**
     * Passed to the current effect now; an effect applied later gets the stored values.
     */
    public final void setOffset(int paramInt1, int paramInt2) {
        this.offsetX = paramInt1;
        this.offsetY = paramInt2;
        if (this.currentEffect != null) {
            this.currentEffect.setImageSize(paramInt1, paramInt2);
        }
    }

    /**
     * Setting a bitmap is what allows normal drawing to start, since surfaceReady gates it.
     */
    public final void setBitmap(Bitmap paramBitmap) {
        if (this.currentEffect != null) {
            this.currentEffect.loadBitmap(paramBitmap);
        }
        this.bitmap = paramBitmap;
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
            this.currentSave.setSelected(false);
        }
    }

    @Override
    public final void onDrawFrame() {
        if ((this.currentSave != null)
                && ((this.currentSave.isCached()) || (this.currentSave
                        .isThumbnailed()))) {
            if (this.currentEffect != null) {
                DecimalFormat localDecimalFormat = new DecimalFormat("000");
                // The cached branch writes the single frame at getPosition. The thumbnailed branch
                // writes frame getLoaded on each call until the save is complete.
                if (this.currentSave.isCached()) {
                    if (this.handler != null) {
                        this.handler.sendMessage(this.handler
                                .obtainMessage(8));
                    }
                    int k;
                    int retryLowRes;
                    // For position 3 this gives <path>_3_<effect name>.jpg.
                    String str2 = this.currentSave.getPath() + "_"
                            + this.currentSave.getPosition() + "_"
                            + this.currentEffect.getEffectName(this.effectIndex)
                            + ".jpg";
                    BitmapCache localBitmapCache2 = this.currentSave
                            .getSequence();
                    k = 0;
                    try {
                        Bitmap localBitmap1 = localBitmapCache2
                                .getThumbnail(this.currentSave.getPosition());
                        // A positive result from saveHdRender means the save failed; 0 or less
                        // means success.
                        k = this.currentEffect.saveHdRender(localBitmap1,
                                str2, this.currentSave.getQuality());
                        if (k > 0) {
                            DebugManager
                                    .logDebug("SequenceViewGLRenderer",
                                            "Unable to save image with FX at full resolution");
                            retryLowRes = 1;
                        } else {
                            retryLowRes = 0;
                        }
                        if (localBitmap1 != null) {
                            localBitmap1.recycle();
                        }
                    } catch (OutOfMemoryError localOutOfMemoryError) {
                        DebugManager
                                .logDebug("SequenceViewGLRenderer",
                                        "Unable to save image with FX at full resolution");
                        retryLowRes = 1;
                    }
                    // Retry from the lower resolution frame when the full resolution save failed
                    if (retryLowRes != 0) {
                        try {
                            Bitmap localBitmap2 = localBitmapCache2
                                    .getFrameBitmap(this.currentSave
                                            .getPosition());
                            k = this.currentEffect.saveHdRender(localBitmap2,
                                    str2, this.currentSave.getQuality());
                        } catch (Exception localException1) {
                            DebugManager.reportExceptionWithMessage(
                                    localException1,
                                    "SequenceViewGLRenderer",
                                    "Unable to save GL render for " + str2
                                            + "." + localException1.getMessage());
                        }
                    }
                    if (this.handler != null) {
                        Message localMessage3;
                        // Message 18 carries nothing. Message 16 carries the written path in obj,
                        // and arg1 is 1 when the save was marked done.
                        if (k > 0) {
                            localMessage3 = this.handler
                                    .obtainMessage(18);
                            this.handler.sendMessage(localMessage3);
                        } else {
                            localMessage3 = this.handler
                                    .obtainMessage(16);
                            localMessage3.obj = str2;
                            localMessage3.arg1 = 0;
                            if (this.currentSave.isDone()) {
                                localMessage3.arg1 = 1;
                            }
                            this.handler.sendMessage(localMessage3);
                        }
                    }
                } else if (this.currentSave.isThumbnailed()) {
                    // A selected save counts as cancelled: message 17 is sent and loaded is set to
                    // total to end the save.
                    if (this.currentSave.isSelected()) {
                        if (this.handler != null) {
                            Message localMessage2 = this.handler
                                    .obtainMessage(17);
                            localMessage2.obj = this.currentSave.getTitle();
                            this.handler.sendMessage(localMessage2);
                        }
                        this.currentSave.setLoaded(this.currentSave
                                .getTotal());
                    } else {
                        DebugManager.logDebug(
                                "SequenceViewGLRenderer",
                                new StringBuilder("Saving image idx ")
                                        .append(this.currentSave.getLoaded())
                                        .append(" out of ")
                                        .append(this.currentSave.getTotal())
                                        .toString());
                        // The index is padded to three digits, so frame 7 gives <subtitle>007.jpg,
                        // <caption>007.jpg and <note>007_m.jpg, while 1000 stays 1000.
                        String str3 = this.currentSave.getSubtitle()
                                + localDecimalFormat.format(this.currentSave
                                        .getLoaded()) + ".jpg";
                        String str4 = this.currentSave.getCaption()
                                + localDecimalFormat.format(this.currentSave
                                        .getLoaded()) + ".jpg";
                        String mediumImagePath = this.currentSave.getNote()
                                + localDecimalFormat.format(this.currentSave
                                        .getLoaded()) + "_m.jpg";
                        BitmapCache localBitmapCache1 = this.currentSave
                                .getSequence();
                        Bitmap localBitmap1;
                        // After a failed attempt the frame bitmap is used instead of the
                        // thumbnail.
                        if (this.currentSave.isModified()) {
                            localBitmap1 = localBitmapCache1
                                    .getFrameBitmap(this.currentSave.getLoaded());
                        } else {
                            localBitmap1 = localBitmapCache1
                                    .getThumbnail(this.currentSave.getLoaded());
                        }
                        if (localBitmap1 != null) {
                            boolean frameSaved = false;
                            try {
                                this.currentSave.beginFrameSave();
                                // A positive result is a failed save, handled as a thrown one.
                                if (this.currentEffect.saveHdRender(
                                        localBitmap1,
                                        str3,
                                        this.currentSave.getQuality()) > 0) {
                                    throw new RuntimeException("Unable to save " + str3);
                                }
                                frameSaved = true;
                            } catch (Exception localException2) {
                                // The first failure switches to the frame bitmap and restarts at
                                // frame 0: loaded -1 plus the increment below gives 0. A failure
                                // after the switch is only reported.
                                if (this.currentSave.isModified()) {
                                    DebugManager
                                            .reportExceptionWithMessage(
                                                    localException2,
                                                    "SequenceViewGLRenderer",
                                                    "Unable to save sequence with FX even at low res");
                                } else {
                                    DebugManager
                                            .logDebug("SequenceViewGLRenderer",
                                                    "Unable to save sequence with FX at full res");
                                    this.currentSave.setModified(true);
                                    this.currentSave.setLoaded(-1);
                                }
                            }
                            // The Exif tags and both smaller copies are made from the written
                            // file, only when it was written, after the source bitmap is recycled.
                            localBitmap1.recycle();
                            if (frameSaved) {
                                CameraUtils.writeExifTags(str3, "PhotoSequence Pro");
                                BitmapCache.createThumbnails(
                                        new File(str3),
                                        str4,
                                        mediumImagePath,
                                        this.outputWidth,
                                        this.outputHeight);
                            }
                        }
                        if (this.handler != null) {
                            Message localMessage1 = this.handler
                                    .obtainMessage(1);
                            // Progress is reported as the count of frames handled, which is loaded
                            // plus one.
                            localMessage1.arg1 = (1 + this.currentSave
                                    .getLoaded());
                            this.handler.sendMessage(localMessage1);
                        }
                        this.currentSave.setLoaded(1 + this.currentSave
                                .getLoaded());
                    }
                    // Message 4 with the title is sent only when a save completes without being
                    // cancelled.
                    if ((!this.currentSave.isSelected())
                            && (this.currentSave.isComplete())
                            && (this.handler != null)) {
                        Message localMessage1 = this.handler.obtainMessage(4);
                        localMessage1.obj = this.currentSave.getTitle();
                        this.handler.sendMessage(localMessage1);
                    }
                }
            }
            // A cached save stops after one call and a sequence save stops once complete.
            // needsEffectUpdate makes the next draw reapply the pending effect before normal
            // rendering.
            if ((this.currentSave.isCached())
                    || ((this.currentSave.isThumbnailed()) && (this.currentSave
                            .isComplete()))) {
                DebugManager.logDebug("SequenceViewGLRenderer",
                        "Stopping render save");
                this.currentSave.reset();
                this.currentSave = null;
                this.needsEffectUpdate = true;
            }
            return;
        }
        if (this.surfaceReady) {
            // A failed switch falls back to effect 0 and tries again on the next draw, skipping
            // rendering for this one.
            if (this.needsEffectUpdate) {
                int int2 = applyEffect(this.pendingEffectIndex);
                if (int2 > 0) {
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
    public final void onSurfaceChanged(int paramInt1,
            int paramInt2) {
        DebugManager
                .logDebug("SequenceViewGLRenderer",
                        new StringBuilder(
                                "onSurfaceChanged: setting Width and Height to: ")
                                .append(paramInt1).append(",").append(paramInt2)
                                .toString());
        this.surfaceWidth = paramInt1;
        this.surfaceHeight = paramInt2;
        if (this.currentEffect != null) {
            this.currentEffect.setViewport(paramInt1, paramInt2);
        }
    }

    /**
     * Releases the old effect first. The new effect gets the stored viewport, image size and
     * bitmap. On a positive setMode result that value is returned and effectIndex keeps the old
     * index, though currentEffect already holds the new effect.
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
                this.currentEffect.setImageSize(this.offsetX, this.offsetY);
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
     * frame must not be null. Message 2 carries the sequence's frame count in arg1.
     */
    public final void setCurrentSave(SequenceFrame frame) {
        this.currentSave = frame;
        if (this.handler != null) {
            Message localMessage = this.handler.obtainMessage(2);
            localMessage.arg1 = frame.getSequence().size();
            this.handler.sendMessage(localMessage);
        }
    }

    /**
     * Nothing stops immediately: the flag is read on the next draw, and only the sequence-save
     * branch checks it.
     */
    public final void cancelSave() {
        if (this.currentSave != null) {
            this.currentSave.setSelected(true);
        }
    }

    /**
     * Only one save runs at a time; a request made during another save is logged and dropped.
     */
    public final void startSave(BitmapCache gallery, int startIndex,
            String title, int savequality) {
        if (this.currentSave != null) {
            DebugManager
                    .logDebug("SequenceViewGLRenderer",
                            "Trying to save while another save fx is still in progress. Ignoreing request");
        } else {
            this.currentSave = new SequenceFrame(
                    gallery, gallery.getSequenceName(), startIndex, title,
                    savequality, true, false);
        }
    }

    /**
     * Marking the save done makes the final message 16 carry arg1 = 1.
     */
    public final void startSaveAndRun(BitmapCache gallery,
            int startIndex, String title, int savequality) {
        startSave(gallery, startIndex, title, savequality);
        if (this.currentSave != null) {
            this.currentSave.markDone();
        }
    }

    public final void startSaveSequence(BitmapCache gallery, String title,
            int savequality) {
        if (this.currentSave != null) {
            DebugManager
                    .logDebug("SequenceViewGLRenderer",
                            "Trying to save while another save fx is still in progress. Ignoreing request");
        } else {
            // A sequence save starts at frame 0 under a new timestamped session. Subtitle is the
            // full-size file prefix and caption and note are thumbnail prefixes; the frame number
            // and suffix are added per frame.
            this.currentSave = new SequenceFrame(
                    gallery, gallery.getSequenceName(), 0, title,
                    savequality, false, true);
            String filename = CameraManager
                    .getFilePrefix();
            String timestamp = PhotoSequence
                    .getTimestampString();
            this.currentSave.setTitle(timestamp);
            this.currentSave.setSubtitle(PhotoSequence
                    .getSessionFile(timestamp) + "/" + filename);
            this.currentSave.setCaption(SequenceManager
                    .getThumbnailDir(timestamp).toString()
                    + "/" + filename);
            this.currentSave.setNote(SequenceManager
                    .getThumbnailDir(timestamp).toString()
                    + "/" + filename);
            this.currentSave.setTotal(gallery.size());
            this.currentSave.setModified(false);
            this.currentSave.setLoaded(0);
            if (this.handler != null) {
                Message localMessage = this.handler.obtainMessage(2);
                localMessage.arg1 = gallery.size();
                this.handler.sendMessage(localMessage);
            }

        }
    }

    /**
     * Clearing the handler stops every message, but drawing and saving still run.
     */
    public final void release() {
        this.handler = null;
    }
}
