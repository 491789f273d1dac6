package com.seltania.photosequence;

/**
 * Saves current sequence with selected effect
 * <br>Used when OpenGL is used for applying image effects
 *
 */
final class SaveSequenceFxRunnable implements Runnable
{
    final SequenceViewFrames frames;

    private final BitmapCache sequence;
    private final String name;
    private final int quality;

    /**
     * Build SaveSequenceFxRunnable
     * @param frames The SequenceViewFrames activity calling this task
     * @param sequence the sequence containing the image to save
     * @param name the name to save the file as
     */
    SaveSequenceFxRunnable(SequenceViewFrames frames, BitmapCache sequence, String name)
    {
        this.frames = frames;
        this.sequence= sequence;
        this.name= name;
        this.quality= 85;
    }

    @Override
    public final void run()
    {
        SequenceViewFrames.logDebug("SequenceViewFrames", "Saving sequence with FX");
        // Saves the whole sequence rather than one index, at quality 85; frames.engine must be set
        // when this runs.
        frames.engine.startSaveSequence(sequence, name, quality);
    }
}
