/*
 * Uploads a local file to an S3-compatible object store through the AWS SDK and reports the
 * outcome to a caller-supplied listener. uploadImage reads credentials, endpoint and bucket from
 * the given map, builds and configures an AmazonS3Client, and hands it to asyncUpLoad. asyncUpLoad
 * builds a public-read PutObjectRequest and turns SDK progress events into onSuccess or onFailure.
 * An exception during setup or upload also ends in onFailure.
 */
package com.pelnelix.ventures.model;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;

public class TMUploadUtilCtyun {


    //上传文件公共方法
    public void uploadImage(final Context context, final String url, String FileUrl, LinkedTreeMap ecloud,
                            final OnAsyncUpLoadListener onAsyncUpLoadListener) {
        try {
            // Copies the four required entries out of ecloud. A missing key makes toString throw a
            // NullPointerException, which the catch below turns into onFailure.
            final LinkedTreeMap tyyKey = new LinkedTreeMap();
            tyyKey.put("AccessKeyId", ecloud.get("ecloud_accessKeyId").toString());
            tyyKey.put("AccessKeySecret", ecloud.get("ecloud_secretAccessKey").toString());
            tyyKey.put("Endpoint", ecloud.get("ecloud_endpoint").toString());
            tyyKey.put("bucket", ecloud.get("ecloud_Bucket").toString());
            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setConnectionTimeout(30000);
            clientConfig.setSocketTimeout(30000);
            S3ClientOptions options = new S3ClientOptions();
            // System.setProperty is JVM-wide, so turning V4 signing off here affects every S3
            // client in the process, not only this one.
            System.setProperty("com.amazonaws.services.s3.enableV4", "false");
            // Payload signing is disabled on the options object, which takes effect only once it
            // is attached to the client below.
            options.setPayloadSigningEnabled(false);
            final AmazonS3 oosClient = new AmazonS3Client(new PropertiesCredentials(tyyKey.get("AccessKeyId").toString(), tyyKey.get("AccessKeySecret").toString()), clientConfig);
            oosClient.setEndpoint(tyyKey.get("Endpoint").toString());
            oosClient.setS3ClientOptions(options);


            // The url argument becomes the object key and FileUrl the local file path.
            asyncUpLoad(url, FileUrl, tyyKey, onAsyncUpLoadListener, oosClient);


        } catch (Exception e) {
            onAsyncUpLoadListener.onFailure(e);
        }
    }


    /**
     * 异步上传至中国电信Ctyun
     *
     * @param url                     取名规则
     * @param docPath                 文件路径
     * @param onAsyncUpLoadListener   监听回调
     */
    private void asyncUpLoad(String url, String docPath, final LinkedTreeMap tyyKey, final OnAsyncUpLoadListener onAsyncUpLoadListener, final AmazonS3 oosClient) {
        // Set by the progress listener when it has already reported a failure or cancellation, so
        // the catch block does not call onFailure a second time for the same upload. A one-element
        // array lets the anonymous listener write to it.
        final boolean[] failureReported = {false};
        try {
            // Empty key or path is reported through onFailure without uploading.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(docPath)) {
                onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                return;
            }
            File testFile = new File(docPath);
            // The object goes into the bucket taken from the key map, under the key given by url,
            // with the file's bytes as content.
            final PutObjectRequest request = new PutObjectRequest(tyyKey.get("bucket").toString(), url, testFile);
            ObjectMetadata metadata = new ObjectMetadata();
            request.setMetadata(metadata);
            request.setGeneralProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    // Only completion, failure and cancellation event codes lead to a callback;
                    // every other event code falls through silently.
                    if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                        onAsyncUpLoadListener.onSuccess(request, oosClient);
                    } else if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                        failureReported[0] = true;
                        onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                    } else if (progressEvent.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE) {
                        failureReported[0] = true;
                        onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                    }
                }
            });
            // putObject blocks until the transfer ends, and the listener above fires during it. If
            // an exception follows a FAILED or CANCELED event that was already reported, the flag
            // check keeps it from reaching onFailure again.
            oosClient.putObject(request.withCannedAcl(CannedAccessControlList.PublicRead));//这里可以设置公共读
        } catch (Exception e) {
            if (!failureReported[0]) {
                onAsyncUpLoadListener.onFailure(e);
            }
        }
    }

    /**
     * 上传监听回调
     */
    public interface OnAsyncUpLoadListener {
        /**
         * 操作成功
         */
        void onSuccess(PutObjectRequest request, AmazonS3 oosClient);

        /**
         * 操作失败
         */
        void onFailure(Exception e);

        /**
         * 上传进度
         */
        void onProgress(final PutObjectRequest request, final Long progress, final Long max);
    }

}
