/*
 * Upload callback: progress as a percentage, then either the uploaded file's path or a failure
 * message.
 */
package com.pelnelix.ventures.devkit.common;

/**
 * 上传回调：进度（0-100）、成功时文件的地址、失败原因
 */
public interface UploadListener {

    void updateProgress(int progress);

    void uploadComplete(String path);

    void uploadFail(String info);
}
