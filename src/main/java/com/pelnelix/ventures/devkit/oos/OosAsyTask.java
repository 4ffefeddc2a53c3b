/*
 * Runnable that uploads one local file to the configured ecloud bucket through an S3 client with
 * public-read access. It turns the SDK's progress events into success or failure callbacks. On
 * success the listener receives the request and the client, not a URL.
 */
package com.pelnelix.ventures.devkit.oos;

import android.text.TextUtils;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.pelnelix.ventures.devkit.oss.OssConfig;

import java.io.File;

/**
 * 文件异步上传类
 */
public class OosAsyTask implements Runnable {

    private AmazonS3 oosClient;
    private String fileName;
    private String docPath;
    private OnAsyncUpLoadListener onAsyncUpLoadListener;

    private OssConfig ossConfig;

    public OosAsyTask(String fileName, String docPath, AmazonS3 oosClient, OssConfig ossConfig,
                      OnAsyncUpLoadListener onAsyncUpLoadListener) {
        this.fileName = fileName;
        this.docPath = docPath;
        this.oosClient = oosClient;
        this.ossConfig = ossConfig;
        this.onAsyncUpLoadListener = onAsyncUpLoadListener;
    }

    @Override
    public void run() {
        File file = new File(docPath);
        // A missing file fails at once, without a request.
        if (!file.exists()) {
            onAsyncUpLoadListener.onFailure(new Exception("文件不存在"));
        } else {
            // With an empty fileName the task returns without uploading and without any callback.
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(docPath)) {
                File testFile = new File(docPath);
                final PutObjectRequest request = new PutObjectRequest(ossConfig.ecloudBucket, fileName, testFile);
                ObjectMetadata metadata = new ObjectMetadata();
                request.setMetadata(metadata);
                // The result reaches the listener only through progress events: COMPLETED calls
                // onSuccess, FAILED and CANCELED both call onFailure, and every other event is
                // ignored.
                request.setGeneralProgressListener(progressEvent -> {
                    // 文件上传成功
                    if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                        onAsyncUpLoadListener.onSuccess(request, oosClient);
                    }
                    // 文件上传失败
                    else if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                        onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                    }
                    // 文件上传被取消
                    else if (progressEvent.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE) {
                        onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                    }
                });
                // putObject runs synchronously on this worker thread. An exception it throws
                // propagates out of run() and is not turned into onFailure here.
                oosClient.putObject(request.withCannedAcl(CannedAccessControlList.PublicRead));
            }
        }
    }
}
