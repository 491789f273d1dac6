package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * Loads a texture for the sequence view into the effects engine
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class TextureLoadRunnable implements Runnable
{
    final SequenceViewFrames frames;

    private final Bitmap bitmap;
    private final int index;

    /**
     * Constructor
     * @param frames The SequenceViewFrames activity calling this task
     * @param bmp the bitmap to load
     * @param index the frame index
     */
    TextureLoadRunnable(SequenceViewFrames frames, Bitmap bmp, int index)
    {
        this.frames = frames;
        this.bitmap= bmp;
        this.index= index;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Loading texture for sequence view");
        // Runs later on whatever thread it is posted to, so frames.engine must be set by then; the
        // bitmap reference is held until this runs.
        frames.engine.setBitmap(bitmap);
    }
}
