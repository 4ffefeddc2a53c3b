/*
 * Keeps a singleton index that maps URLs, by MD5 digest, to files saved on disk. Before each save
 * it frees space by deleting the oldest indexed files and their rows until the media directory has
 * room or no entries remain, then records the new entry. It also clears the temp video directory
 * on a background thread.
 */
package org.quavetor.app.util;

import android.util.Log;

import com.mabeijianxi.smallvideorecord2.FileUtils;

import java.io.File;
import java.util.List;

import org.quavetor.app.context.AppConfig;
import org.quavetor.app.context.DiscloseApplication;
import org.quavetor.app.db.FilePathDao;
import org.quavetor.app.db.model.FilePath;
import org.quavetor.lib.utils.AppUtil;

/**
 * 文件大小管理
 */
public class PathManager {
    /**
     * Built eagerly at class load, so DiscloseApplication.instance must already be set when
     * PathManager is first touched.
     */
    private static final PathManager ourInstance = new PathManager();
    private FilePathDao filePathDao;

    public static PathManager getInstance() {
        return ourInstance;
    }

    private PathManager() {
        filePathDao = new FilePathDao(DiscloseApplication.instance);
    }

    public String getPath(String url) {
        String urlMd5 = Md5Util.getPwd(url);
        return filePathDao.getPath(urlMd5);
    }

    public void savePath(String url, String path, int size) {
        //检测存储空间，如果不够，删除最久的数据再保存
        checkOverSize(size);

        FilePath filePath = new FilePath(System.currentTimeMillis(), Md5Util.getPwd(url), path, size);
        filePathDao.insert(filePath);
    }

    private void checkOverSize(int size) {
        List<FilePath> paths = filePathDao.getPaths();
        File file = new File(AppUtil.INSTANCE.getTargetPath(AppConfig.INSTANCE.getDIR_MEDIA()));
        if (!file.exists()) {
            file.mkdirs();
        }
        long usableSpace = file.getUsableSpace();
        // Example: usable 30 MB and size 50 MB deletes the oldest file, rechecks free space and
        // repeats; if the list empties first, the save still goes ahead.
        while (usableSpace < size && paths.size() > 0) {
            Log.d("PathManager", "usableSpace:" + usableSpace + ",size:" + size);
            FilePath f = paths.get(0);
            FileUtils.deleteFile(f.getPath());
            filePathDao.delete(f);
            // Removing from the local list keeps index 0 on the next-oldest entry.
            paths.remove(f);
            usableSpace = file.getUsableSpace();
        }
    }

    public void clearTempVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir(AppUtil.INSTANCE.getTargetPath(AppConfig.INSTANCE.getDIR_TEMP()));
            }
        }).start();
    }

}
