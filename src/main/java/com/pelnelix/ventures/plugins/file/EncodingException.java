/*
 * Checked exception holding only a message string, passed to Exception.
 */
package com.pelnelix.ventures.plugins.file;

/**
 * Specified encoding bad
 */
public class EncodingException extends Exception {

    public EncodingException(String string) {
        super(string);
    }

}
