package com.seltania.photosequence;

/**
 * Continues sequence saving in the effects engine
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class ContinueSaveFxRunnable implements Runnable
{
    final SequenceViewFrames frames;

    private final SequenceFrame fx;

    /**
     *
     * @param frames The SequenceViewFrames activity calling this task
     * @param fx the fx to save
     */
    ContinueSaveFxRunnable(SequenceViewFrames frames, SequenceFrame fx)
    {
        this.frames = frames;
        this.fx= fx;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Continuing saving images with fx");
        // Hands the given frame to the engine via setCurrentSave; frames.engine is read only when
        // this runs.
        frames.engine.setCurrentSave(fx);
    }
}
