package com.seltania.photosequence;

/**
 * Shares current image with selected effect
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class ShareImageFxRunnable implements Runnable
{
    final SequenceViewFrames frames;

    private final BitmapCache sequence;
    private final int index;
    private final String name;
    private final int quality;

    /**
     *
     * @param frames The SequenceViewFrames activity calling this task
     * @param index the context item to save
     * @param sequence the sequence containing the image to save
     * @param name the name to save the file as
     */
    ShareImageFxRunnable(SequenceViewFrames frames, int index, BitmapCache sequence, String name)
    {
        this.frames = frames;
        this.sequence= sequence;
        this.index= index;
        this.name= name;
        // Quality is fixed at 85; callers cannot change it.
        this.quality= 85;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Sharing image with FX, idx "+index);
        // Unlike SaveImageFxRunnable this calls startSaveAndRun; frames.engine is read only here
        // and must be set when this runs.
        frames.engine.startSaveAndRun(sequence, index, name, quality);
    }
}
