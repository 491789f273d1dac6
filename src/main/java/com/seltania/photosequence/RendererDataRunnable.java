package com.seltania.photosequence;

/**
 * Passes the texture size to the renderer of the effects engine
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class RendererDataRunnable implements Runnable
{
    final SequenceViewFrames frames;

    /**
     * Passed to setTextureSize in constructor order, width first.
     */
    private final int textureWidth;
    private final int textureHeight;

    /**
     * Constructor
     * @param frames The SequenceViewFrames activity calling this task
     * @param textureWidth the texture width
     * @param textureHeight the texture height
     */
    RendererDataRunnable(SequenceViewFrames frames, int textureWidth, int textureHeight)
    {
        this.frames = frames;
        this.textureWidth= textureWidth;
        this.textureHeight= textureHeight;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Setting data for renderer");
        // Values are fixed at construction, so the renderer gets them as they were when this was
        // posted, not when it runs.
        frames.engine.setTextureSize(textureWidth, textureHeight);
    }
}
