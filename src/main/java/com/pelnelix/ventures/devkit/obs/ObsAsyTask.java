/*
 * Runnable that uploads one local file to the configured OBS bucket under the given object name
 * with public-read access. It reports progress, then either success with the object URL or a
 * failure message, to the listener. Every callback runs on the worker thread executing the task.
 */
package com.pelnelix.ventures.devkit.obs;

import android.text.TextUtils;
import android.util.Log;

import com.obs.services.ObsClient;
import com.obs.services.model.AccessControlList;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.pelnelix.ventures.devkit.oss.OnUploadListener;
import com.pelnelix.ventures.devkit.oss.OssConfig;

import java.io.File;

public class ObsAsyTask implements Runnable {

    private ObsClient obsClient;
    private OssConfig ossConfig;
    private String fileName;
    private String filePath;
    private OnUploadListener onUpLoadListener;

    public ObsAsyTask(String fileName, String filePath, ObsClient obsClient,
                      OssConfig ossConfig, OnUploadListener onUpLoadListener) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.obsClient = obsClient;
        this.ossConfig = ossConfig;
        this.onUpLoadListener = onUpLoadListener;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // A missing file is reported at once and no request is sent.
        if (!file.exists()) {
            onUpLoadListener.uploadFail("文件不存在");
        } else {

            PutObjectRequest request = new PutObjectRequest(ossConfig.obsBucket, fileName);
            request.setFile(file);
            //设置上传过程中的进度回调
            request.setProgressListener(status -> {
                //单位为byte/s
                Log.i("PutObject", "AverageSpeed:" + status.getAverageSpeed());
                // 计算上传进度
                Log.i("PutObject", "TransferPercentage:" + status.getTransferPercentage());
                // Called from the OBS progress callback about every 10 KB transferred, so the
                // listener must accept calls from a background thread.
                onUpLoadListener.updateProgress(status.getTransferPercentage());
            });
            //10KB为间隔把上传进度通知给ProgressListener
            request.setProgressInterval(10 * 1024L);
            request.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
            PutObjectResult result;
            try {
                // Any exception is logged and mapped to one generic failure message. Each run ends
                // with exactly one uploadFail or uploadComplete call.
                result = obsClient.putObject(request);
            } catch (Exception e) {
                Log.e("PutObject", "putObject failed", e);
                onUpLoadListener.uploadFail("上传失败");
                return;
            }
            // A result without an object URL counts as failure, because on success the listener
            // receives that URL.
            if (result == null || TextUtils.isEmpty(result.getObjectUrl())) {
                onUpLoadListener.uploadFail("上传失败");
            } else {
                onUpLoadListener.uploadComplete(result.getObjectUrl());
            }
        }
    }
}
