/*
 * Manages cached splash media files at <root>/<appId>/splash/<id>/<MD5 of url><suffix>. The root
 * is external storage if that was mounted when the class loaded, and the app cache dir otherwise.
 * getFilePath, createFile and isFileExist build this same path. clearFilePath prunes the splash
 * tree but spares one id's folder. writeFile2Disk streams a Retrofit response body into a file
 * from createFile and reports progress through HttpCallBack.
 */
package com.pelnelix.ventures.usercenter.utils.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.encrypt.Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FileUtils {

    /**
     * Read once at class load, so later mount changes are not seen and every path stays on the
     * first choice of root.
     */
    static String state = Environment.getExternalStorageState();

    /**
     * 获取路径
     *
     * @param mContext 上下文
     * @param mAppId   AppId
     * @param url      下载地址
     * @param id       广告Id
     * @return 欢迎页下载路径
     */
    public static String getFilePath(Context mContext, String mAppId, String url, int id, int advType) {
        String mName = Encrypt.MD5(url);
        String suffix = getSuffix(advType);
        // This expression must match the ones in createFile and isFileExist, or the returned path
        // would not name the file they create or test.
        String filePath = state.equals("mounted") ? Environment.getExternalStorageDirectory().toString() + File.separator + "/" + mAppId + "/splash/" + id + "/" + mName + suffix : mContext.getCacheDir().getAbsolutePath() + "/" + mAppId + "/splash/" + id + "/" + mName + suffix;
        return filePath;
    }

    /**
     * 删除之前的文件
     *
     * @param mContext 上下文
     * @param mAppId   AppId
     * @param oldId    下载Id
     */
    public static void clearFilePath(Context mContext, String mAppId, int oldId) {
        String dirpath = state.equals("mounted") ? Environment.getExternalStorageDirectory().toString() + File.separator + "/" + mAppId + "/splash" : mContext.getCacheDir().getAbsolutePath() + "/" + mAppId + "/splash";
        // The id is turned into text so that rm_r can match it as the last segment of a directory
        // path.
        rm_r(dirpath, oldId + "");
    }

    public static boolean rm_r(String path, String oldId) {
        TMLog.i("whl1", oldId + "");
        File file = new File(path);
        // Every directory is walked except one whose path ends in "/" + oldId. With splash/3 and
        // splash/5 and oldId 5, splash/3 is emptied and removed, while splash/5 keeps its files.
        // Removing splash/5 and then splash fails, because File.delete does not remove non-empty
        // folders.
        if (file.isDirectory() && !file.getPath().endsWith("/" + oldId)) {
            File[] files = file.listFiles();
            for (File tempfile : files) {
                rm_r(tempfile.toString(), oldId);
            }
        }
        // The result covers only this path, so a top-level false does not mean that nothing was
        // deleted.
        return file.delete();
    }

    /**
     * 保存文件
     *
     * @param mContext 上下文
     * @param mAppId   AppId
     * @param url      下载地址
     * @param id       广告Id
     * @return 欢迎页下载路径
     */
    public static File createFile(Context mContext, String mAppId, String url, int id, int advType) throws IOException {
        String mName = Encrypt.MD5(url);
        String suffix = getSuffix(advType);
        File file = state.equals("mounted") ? new File(Environment.getExternalStorageDirectory().toString() + File.separator + "/" + mAppId + "/splash/" + id + "/" + mName + suffix) : new File(mContext.getCacheDir().getAbsolutePath() + "/" + mAppId + "/splash/" + id + "/" + mName + suffix);
        Log.d("vivi", "file " + file.getAbsolutePath());
        //创建文件夹
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            // An existing file is kept here, but writeFile2Disk opens it without append and so
            // overwrites it.
            file.createNewFile();
        }
        return file;
    }

    /**
     * 判断文件是否存在
     *
     * @param mContext 上下文
     * @param mAppId   AppId
     * @param url      下载地址
     * @param id       广告Id
     * @return 欢迎页下载路径是否存在
     */
    public static boolean isFileExist(Context mContext, String mAppId, String url, int id, int advType) throws IOException {
        String mName = Encrypt.MD5(url);
        String suffix = getSuffix(advType);
        File file = state.equals("mounted")
                ? new File(Environment.getExternalStorageDirectory().toString() + File.separator + "/" + mAppId + "/splash/" + id + "/" + mName + suffix)
                : new File(mContext.getCacheDir().getAbsolutePath() + "/" + mAppId + "/splash/" + id + "/" + mName + suffix);
        return file.exists();
    }

    /**
     * Types 1 and 3 give ".png", 2 gives ".gif" and 4 gives ".mp4". Any other type adds no
     * extension, so the file name is just the MD5.
     */
    private static String getSuffix(int advType) {
        String suffix = "";
        switch (advType) {
            case 1:
            case 3:
                suffix = ".png";
                break;
            case 2:
                suffix = ".gif";
                break;
            case 4:
                suffix = ".mp4";
                break;
        }
        return suffix;
    }

    /**
     * 文件分批写入磁盘
     *
     * @param file //文件
     */
    public static void writeFile2Disk(Response<ResponseBody> response, File file, HttpCallBack back) {

        long currentLength = 0;
        OutputStream os = null;

        // The body is read before the try, so a failure here is not caught and no file is deleted.
        InputStream is = response.body().byteStream();
        // This can be -1 when the length is unknown, and it is passed to onLoading as it is.
        long totalLength = response.body().contentLength();

        try {
            os = new FileOutputStream(file);
            int len;
            byte[] buff = new byte[1024];
            // Reads up to 1024 bytes at a time and calls onLoading after each chunk with the
            // running total.
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;

                // Logs only when the total leaves remainder 21 after division by 100, such as 121
                // or 1021, so the log shows a sparse sample.
                if (currentLength % 100 == 21) {
                    Log.d("vivi", "当前进度:" + currentLength);
                }
                back.onLoading(currentLength, totalLength);
            }
            // Reached only after a full read. On IOException no callback fires; the stack trace is
            // printed and the partial file is removed.
            back.onFinish();

        } catch (IOException e) {
            e.printStackTrace();
            file.delete();

        } finally {
            if (os != null) {
                // Each close has its own try, so a failure closing the output stream still lets
                // the input stream close.
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * onLoading runs on the thread that calls writeFile2Disk, once per chunk, and onFinish runs
     * once after the whole body is read.
     */
    public interface HttpCallBack {
        void onFinish();

        void onLoading(long current, long total);


    }

}
