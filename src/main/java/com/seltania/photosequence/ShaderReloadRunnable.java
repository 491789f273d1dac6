package com.seltania.photosequence;

/**
 * Reloads the shader of the effects engine
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class ShaderReloadRunnable implements Runnable
{
    final SequenceViewFrames frames;

    private final int shaderType;

    /**
     *
     * @param frames The SequenceViewFrames activity calling this task
     * @param shaderType the shader to load
     */
    ShaderReloadRunnable(SequenceViewFrames frames, int shaderType)
    {
        this.frames = frames;
        this.shaderType= shaderType;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Reloading shader for sequence view");
        // The shader type is fixed at construction; frames.engine is read only when this runs and
        // must be set by then.
        frames.engine.applyEffect(shaderType);
    }
}
