// Stand-in for small-video-record2 (com.mabeijianxi.smallvideorecord2, not served): the file helpers the report
// module calls, deleting a file, or a folder with everything in it.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteDir(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
