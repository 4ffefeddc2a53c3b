/*
 * Listener for one uploader: percent progress, final path, or failure text.
 */
package com.pelnelix.ventures.devkit.oss;

/**
 * 单个云存储上传器的回调：进度（0-100）、成功时文件的地址、失败原因
 */
public interface OnUploadListener {

    void updateProgress(int percent);

    void uploadComplete(String path);

    void uploadFail(String exception);
}
