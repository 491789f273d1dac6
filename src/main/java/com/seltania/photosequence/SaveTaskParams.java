/*
 * Immutable request for DeleteFramesTask. frameIndex is read according to the mode: it names the
 * frame itself for mode 1 and the boundary for modes 2 and 3.
 */
package com.seltania.photosequence;

/**
 * Arguments of DeleteFramesTask: mode 1 removes the frame at frameIndex, 2 the frames before it,
 * 3 the frames after it, in the sequence named sequenceId.
 */
final class SaveTaskParams
{
    final int mode;
    final String sequenceId;
    final int frameIndex;

    SaveTaskParams(int mode, String sequenceId, int frameIndex)
    {
        this.mode= mode;
        this.sequenceId= sequenceId;
        this.frameIndex= frameIndex;
    }
}
