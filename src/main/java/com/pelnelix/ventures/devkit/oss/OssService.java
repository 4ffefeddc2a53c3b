/*
 * Uploads one local file to a fixed bucket through an OSS client. It reports back through a
 * Callback in three ways: failure at once if the file is missing, integer percent progress while
 * sending, and on success a public object URL plus the object key. The client, bucket and callback
 * are fixed at construction and shared by every upload this instance starts.
 */
package com.pelnelix.ventures.devkit.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * 把本地文件异步上传到 OSS 的一个存储桶，进度和结果交给 Callback
 */
public class OssService {

    private final OSS mOss;
    private final String mBucket;
    private final Callback mCallback;

    public OssService(OSS oss, String bucket, Callback callback) {
        mOss = oss;
        mBucket = bucket;
        mCallback = callback;
    }

    public void asyncPutImage(final String objectKey, String filePath) {
        // The file check runs before any request is built. A missing path therefore fails
        // synchronously on the caller's thread and never reaches the client.
        if (!new File(filePath).exists()) {
            mCallback.uploadFail("文件不存在");
            return;
        }
        PutObjectRequest put = new PutObjectRequest(mBucket, objectKey, filePath);
        put.setProgressCallback((request, currentSize, totalSize) ->
                mCallback.updateProgress((int) (currentSize * 100 / Math.max(totalSize, 1))));
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is built from the same bucket and key that were uploaded, so callers get
                // a readable address without another request.
                mCallback.uploadComplete(mOss.presignPublicObjectURL(mBucket, objectKey), objectKey);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String info;
                // A client-side error is preferred over the service error. The fixed text is used
                // only when both are null.
                if (clientException != null) {
                    info = clientException.getMessage();
                } else if (serviceException != null) {
                    info = serviceException.getRawMessage();
                } else {
                    info = "上传失败";
                }
                mCallback.uploadFail(info);
            }
        });
    }
}
