package com.seltania.photosequence;

/**
 * Saves current image with selected effect
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class SaveImageFxRunnable implements Runnable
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
    SaveImageFxRunnable(SequenceViewFrames frames, int index, BitmapCache sequence, String name)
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
        SequenceViewFrames.logDebug("SequenceViewFrames", "Saving image with FX, idx "+index);
        // Arguments are fixed at construction; frames.engine is read only here and must be set
        // when this runs.
        frames.engine.startSave(sequence, index, name, quality);
    }
}
