package com.pelnelix.ventures.usercenter.utils.download;

/**
 * 文件下载回调
 */
public interface DownloadCallBack {
    /**
     * 下载中
     */
    void onLoad();

    /**
     * 下载完成（文件已在本地）
     */
    void onFinish();
}
