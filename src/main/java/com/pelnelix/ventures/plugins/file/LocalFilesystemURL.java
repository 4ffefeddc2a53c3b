/*
 * Parses a cdvfile URI into an immutable value holding the original Uri, the filesystem name from
 * the first path segment, the rest of the path and whether that path ends in a slash. Any other
 * scheme, an empty path or no slash after the first character yields null.
 */
package com.pelnelix.ventures.plugins.file;

import android.net.Uri;

public class LocalFilesystemURL {
    public static final String FILESYSTEM_PROTOCOL = "cdvfile";

    public final Uri uri;
    public final String fsName;
    public final String path;
    public final boolean isDirectory;

    private LocalFilesystemURL(Uri uri, String fsName, String fsPath, boolean isDirectory) {
        this.uri = uri;
        this.fsName = fsName;
        this.path = fsPath;
        this.isDirectory = isDirectory;
    }

    public static LocalFilesystemURL parse(Uri uri) {
        if (!FILESYSTEM_PROTOCOL.equals(uri.getScheme()))
            return null;

        String rawPath = uri.getPath();
        if (rawPath.length() < 1)
            return null;

        // Searching from index 1 skips the leading slash; e.g. path /persistent/a/b/ gives fsName
        // persistent, path /a/b/ and isDirectory true.
        int firstSlashIdx = rawPath.indexOf('/', 1);
        if (firstSlashIdx < 0)
            return null;

        String fsName = rawPath.substring(1, firstSlashIdx);
        String fsPath = rawPath.substring(firstSlashIdx);
        boolean isDir = (fsPath.charAt(fsPath.length() - 1) == '/');
        return new LocalFilesystemURL(uri, fsName, fsPath, isDir);
    }

    public static LocalFilesystemURL parse(String url) {
        return LocalFilesystemURL.parse(Uri.parse(url));
    }

    @Override
    public String toString() {
        return uri.toString();
    }

}
