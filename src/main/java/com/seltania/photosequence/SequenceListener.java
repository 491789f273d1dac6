/*
 * Marker interface with no methods, so implementing it adds no behavior.
 */
package com.seltania.photosequence;

public interface SequenceListener
{
}
