package com.pelnelix.ventures.plugins.file;

/**
 * Modification is attempted on a read-only entry.
 */
public class NoModificationAllowedException extends Exception {

    /**
     * Carries only a message; no cause exception is attached here.
     */
    public NoModificationAllowedException(String message) {
        super(message);
    }
}
