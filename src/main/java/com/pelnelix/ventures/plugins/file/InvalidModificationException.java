/*
 * Checked exception with a message-only constructor and no added state.
 */
package com.pelnelix.ventures.plugins.file;

public class InvalidModificationException extends Exception {

    public InvalidModificationException(String message) {
        super(message);
    }
}
