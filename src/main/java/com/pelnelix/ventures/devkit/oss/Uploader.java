/*
 * Builds an Aliyun OSS client and starts asynchronous uploads through OssService, passing events
 * on to the caller's OnUploadListener. The constructor takes endpoint, bucket and STS server URL
 * from the given OssConfig, or from TmDevkit when any of the three is missing. It then wires one
 * Callback into the OssService. Each upload call replaces the single stored listener, and the
 * callback reads that field only when an event arrives. So a new upload started before an earlier
 * one finishes sends both uploads' events to the newest listener.
 */
package com.pelnelix.ventures.devkit.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.HttpUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;

public class Uploader {
    private OssService mService;

    /**
     * Set by upload() and read by the callback when an event arrives; it may be null until the
     * first upload.
     */
    private OnUploadListener mOnUploadListener;

    public Uploader(Context context, OssConfig ossConfig) {
        // Created once per Uploader and owned by its OssService; each hook does nothing while no
        // listener has been set yet.
        Callback callback = new Callback() {
            @Override
            public void updateProgress(int percent) {
                if (mOnUploadListener != null) {
                    mOnUploadListener.updateProgress(percent);
                }
            }

            @Override
            public void uploadComplete(String originUrl, String objectKey) {
                if (mOnUploadListener != null) {
                    // With a custom domain D and object key "a b.jpg", the listener gets D + "/" +
                    // the UTF-8 URL-encoded key instead of the URL OSS reported.
                    if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getOssCustomDomain())) {
                        String path = TmDevkit.getInstance().getOssCustomDomain() + "/" + HttpUtil.urlEncode(objectKey, "utf-8");
                        mOnUploadListener.uploadComplete(path);
                    } else {
                        mOnUploadListener.uploadComplete(originUrl);
                    }
                }
            }

            @Override
            public void uploadFail(String exception) {
                if (mOnUploadListener != null) {
                    mOnUploadListener.uploadFail(exception);
                }
            }
        };

        String endPoint;
        String bucket;
        String stsServerUrl;
        // The fallback is all or nothing: if any one of the three fields is null or empty, all
        // three come from TmDevkit, even those the config did supply.
        if (ossConfig == null
                || TextUtils.isEmpty(ossConfig.endPoint)
                || TextUtils.isEmpty(ossConfig.bucket)
                || TextUtils.isEmpty(ossConfig.stsUrl)) {
            endPoint = TmDevkit.getInstance().getOssEndpoint();
            bucket = TmDevkit.getInstance().getOssBucketName();
            stsServerUrl = TmDevkit.getInstance().getOssStsServerUrl() + "?domain=" + TMServerConfig.BASE_URL;
        } else {
            if (!ossConfig.endPoint.contains("http")){
                endPoint = "http://" + ossConfig.endPoint;
            }else {
                endPoint = ossConfig.endPoint;
            }

            bucket = ossConfig.bucket;
            // The STS URL always gets a "?domain=" query naming the server base URL, on both this
            // branch and the fallback branch.
            stsServerUrl = ossConfig.stsUrl + "?domain=" + TMServerConfig.BASE_URL;
        }
        mService = initOss(context, endPoint, bucket, stsServerUrl, callback);
    }


    /**
     * The credentials provider fetches temporary keys from the STS server URL; the settings below
     * cap timeouts, parallel requests and retries for this client.
     */
    private OssService initOss(Context context, String endpoint, String bucket, String stsServer, Callback callback) {
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The client is given the application context rather than the context passed in.
        OSS oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
        OSSLog.enableLog();
        return new OssService(oss, bucket, callback);
    }


    /**
     * The listener must be set before the upload starts so that no event arrives while the field
     * still holds an older listener.
     */
    public void upload(String objectKey, String filePath, OnUploadListener onUploadListener) {
        mOnUploadListener = onUploadListener;
        mService.asyncPutImage(objectKey, filePath);


    }

}
