/*
 * Uploads a local file to Alibaba Cloud OSS and passes progress, success and failure on to an
 * OnAsyncUpLoadListener. uploadImage builds a PutObjectRequest from the upload-config map: the
 * bucket always, and the host and endpoint only when no client is passed in. It then hands the
 * request to OssProviderClient, which connects the SDK's progress and completion callbacks to the
 * listener. createOSSClient and getRandom stand apart from this path: one builds a client from the
 * Context held in TMModelManager.mContext, the other builds a request body.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.pelnelix.ventures.tools.encrypt.Encrypt;

/**
 * 上传到阿里云 OSS：上传配置（/api/Upload/getUploadConfig 的 data）给出 host、endpoint、bucket，
 * 临时凭证取自 host + "oss/get_client"
 */
public class TMUploadUtil {

    public interface OnAsyncUpLoadListener {
        void onProgress(PutObjectRequest request, Long currentSize, Long totalSize);

        /**
         * @param directory 上传到的 bucket
         */
        void onSuccess(PutObjectRequest request, PutObjectResult result, Object directory, OSSClient oss);

        /**
         * clientException is the SDK's ClientException, typed here as Object.
         */
        void onFailure(PutObjectRequest request, Object clientException, ServiceException serviceException);
    }

    /**
     * 取上传配置的请求体：带一个随机串
     */
    public static String getRandom() {
        // The result has the form {"random":"…"}, with the value taken from
        // Encrypt.getRandomString(16).
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("random", Encrypt.getRandomString(16));
        return jsonObject.toString();
    }

    /**
     * 用最近一次 TMModelManager 的 Context 建客户端；还没有 Context 时返回 null
     */
    public static OSSClient createOSSClient(OSSCredentialProvider credentialProvider, String endpoint, ClientConfiguration conf) {
        Context context = TMModelManager.mContext;
        if (context == null) {
            return null;
        }
        // Uses the application Context, so the client does not hold on to an Activity.
        return new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * 在调用线程上发起异步上传，结果回到 listener（在 OSS 的线程上）
     */
    public void uploadImage(Context context, OSSClient oss, String fileName, String filePath,
                            LinkedTreeMap uploadInfo, OnAsyncUpLoadListener listener) {
        if (oss == null) {
            OSSCredentialProvider provider = new OSSAuthCredentialsProvider(uploadInfo.get("host") + "oss/get_client");
            oss = new OSSClient(context.getApplicationContext(), String.valueOf(uploadInfo.get("endpoint")), provider, new ClientConfiguration());
        }
        // fileName becomes the object key inside the bucket, and filePath is the local file that
        // is uploaded.
        PutObjectRequest request = new PutObjectRequest(String.valueOf(uploadInfo.get("bucket")), fileName, filePath);
        new OssProviderClient().asyncPutObject(request, oss, fileName, listener);
    }

    public static class OssProviderClient {

        /**
         * The listener must be non-null, because every SDK callback calls it without a check. The
         * progress callback is set on the request before asyncPutObject hands the request to the
         * SDK.
         */
        public void asyncPutObject(PutObjectRequest request, final OSSClient oss, String fileName, final OnAsyncUpLoadListener listener) {
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    listener.onProgress(request, currentSize, totalSize);
                }
            });
            oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    listener.onSuccess(request, result, request.getBucketName(), oss);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    listener.onFailure(request, clientException, serviceException);
                }
            });
        }
    }
}
