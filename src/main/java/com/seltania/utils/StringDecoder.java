/*
 * Never returns bytes: decode always throws DebugException, whose message carries only the input's
 * length, or 0 for a null input.
 */
package com.seltania.utils;

/**
 * Decoder for the encoded shader resources. The encoding is deliberately not reproduced in this
 * build, so every input is rejected and callers take their "Invalid dfile" path.
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	public static byte[] decode(String s) throws DebugException {
		throw new DebugException("Cannot decode shader source (" + (s == null ? 0 : s.length()) + " chars)");
	}
}
