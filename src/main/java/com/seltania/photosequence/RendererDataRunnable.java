package com.seltania.photosequence;

/**
 * Passes two values to the renderer of the effects engine
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class RendererDataRunnable implements Runnable
{
    final SequenceViewFrames frames;

    /**
     * Passed to setOffset in constructor order, valueOne first.
     */
    private final int valueOne;
    private final int valueTwo;

    /**
     * Constructor
     * @param frames The SequenceViewFrames activity calling this task
     * @param valueOne the first value to set
     * @param valueTwo the second value to set
     */
    RendererDataRunnable(SequenceViewFrames frames, int valueOne, int valueTwo)
    {
        this.frames = frames;
        this.valueOne= valueOne;
        this.valueTwo= valueTwo;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Setting data for renderer");
        // Values are fixed at construction, so the renderer gets them as they were when this was
        // posted, not when it runs.
        frames.engine.setOffset(valueOne, valueTwo);
    }
}
