/*
 * Declares no constants, only an empty public constructor.
 */
package com.seltania.photosequence;

public final class SequenceConstants
{

    public SequenceConstants()
    {
    }
}
