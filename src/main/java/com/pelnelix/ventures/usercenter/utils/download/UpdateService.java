/*
 * Hands an APK download to the system DownloadManager and returns the id it assigns, which callers
 * can use to follow that download.
 */
package com.pelnelix.ventures.usercenter.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 新版本安装包下载：交给系统下载管理器，下载到公共下载目录
 */
public class UpdateService {

    private final Context context;

    public UpdateService(Context context) {
        this.context = context;
    }

    /**
     * @return 下载任务 id
     */
    public long download(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved as fileName in the shared Downloads directory, and the same name is
        // used as the notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
