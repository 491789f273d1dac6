/*
 * Checked exception, built with or without a message, so callers must catch or declare it.
 */
package com.seltania.utils;

public final class DebugException extends Exception {

    public DebugException() {
        super();
    }

    public DebugException(String message) {
        super(message);
    }
}
