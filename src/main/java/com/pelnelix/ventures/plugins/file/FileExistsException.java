/*
 * Checked exception whose only state is the message given to Exception.
 */
package com.pelnelix.ventures.plugins.file;

public class FileExistsException extends Exception {

    public FileExistsException(String msg) {
        super(msg);
    }

}
