/*
 * Callback contract for an S3-client upload. It reports progress as byte counts, and on success it
 * hands back the request and client so the caller can build the object address.
 */
package com.pelnelix.ventures.devkit.oos;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;

/**
 * 天翼云 OOS 上传回调；成功时交回请求和客户端，由调用方取地址
 */
public interface OnAsyncUpLoadListener {

    void onProgress(PutObjectRequest request, Long currentSize, Long totalSize);

    void onSuccess(PutObjectRequest request, AmazonS3 client);

    void onFailure(Exception e);
}
