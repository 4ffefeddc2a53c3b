package com.pelnelix.ventures.plugins.file;

public class TypeMismatchException extends Exception {

    /**
     * Carries only a message; no cause exception is attached here.
     */
    public TypeMismatchException(String message) {
        super(message);
    }
}
