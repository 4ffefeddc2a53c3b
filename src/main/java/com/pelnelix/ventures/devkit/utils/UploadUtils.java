/*
 * Picks one cloud storage uploader per instance and reports every upload through a single
 * UploadListener interface. The constructor reads the cloud vendor string from TmDevkit once and
 * creates only the matching uploader: OBS, eCloud S3 (OOS), or Aliyun OSS for any other value.
 * uploadFiles branches on the same stored type, so it always calls the uploader the constructor
 * created. When no OssConfig is given, the constructor fills one from TmDevkit for all three
 * vendors.
 */
package com.pelnelix.ventures.devkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.common.UploadListener;
import com.pelnelix.ventures.devkit.obs.ObsUploader;
import com.pelnelix.ventures.devkit.oos.OnAsyncUpLoadListener;
import com.pelnelix.ventures.devkit.oos.OosUploader;
import com.pelnelix.ventures.devkit.oss.OnUploadListener;
import com.pelnelix.ventures.devkit.oss.OssConfig;
import com.pelnelix.ventures.devkit.oss.Uploader;

public class UploadUtils {

    public static final String OSS_STYLE = "oss_style";
    public static final String OOS_STYLE = "ecloud_S3";
    public static final String OBS_STYLE = "huaweiyun_OBS";

    /**
     * This value is not among the branches, so "ucloud" falls through to the OSS uploader like any
     * other unmatched string.
     */
    public static final String UCLOD_STYLE = "ucloud";
    private Uploader ossUploader;
    private OssConfig ossConfig;
    private OosUploader oosUploader;
    private ObsUploader obsUploader;
    /**
     * Fixed at construction; a vendor change in TmDevkit takes effect only for new instances.
     */
    private String type;

    public UploadUtils(Context context) {
        this(context, null);
    }

    /**
     * A null config is replaced before any uploader is built, so every uploader gets a non-null
     * config.
     */
    public UploadUtils(Context context, OssConfig ossConfig) {
        if (ossConfig == null) {
            ossConfig = initDefaultConfig();
        }
        this.type = TmDevkit.getInstance().getCloudCompany();
        this.ossConfig = ossConfig;
        if (TextUtils.equals(type, OBS_STYLE)) {
            obsUploader = new ObsUploader(ossConfig);
        } else if (TextUtils.equals(type, OOS_STYLE)) {
            oosUploader = new OosUploader(ossConfig);
        } else {
            // The default branch also covers a null vendor string, since TextUtils.equals(null, x)
            // is false for non-null constants.
            ossUploader = new Uploader(context, ossConfig);
        }

    }

    private OssConfig initDefaultConfig() {
        OssConfig ossConfig = new OssConfig();
        ossConfig.bucket = TmDevkit.getInstance().getOssBucketName();
        ossConfig.endPoint = TmDevkit.getInstance().getOssEndpoint();
        // The raw STS URL is stored; Uploader itself appends the "?domain=" query.
        ossConfig.stsUrl = TmDevkit.getInstance().getOssStsServerUrl();
        ossConfig.ecloudAccessKeyId = TmDevkit.getInstance().getOosAccesskey();
        ossConfig.ecloudBucket = TmDevkit.getInstance().getOosBucket();
        ossConfig.ecloudDomain = TmDevkit.getInstance().getOosDomain();
        ossConfig.ecloudEndpoint = TmDevkit.getInstance().getOosEndPoint();
        ossConfig.ecloudSecretAccessKey = TmDevkit.getInstance().getOosSecretAccesskey();

        ossConfig.obsAccessKeyId = TmDevkit.getInstance().getObsAccesskey();
        ossConfig.obsBucket = TmDevkit.getInstance().getObsBucket();
        ossConfig.obsSecretAccessKey = TmDevkit.getInstance().getObsSecretAccesskey();
        ossConfig.obsServer = TmDevkit.getInstance().getObsEndPoint();
        return ossConfig;
    }

    /**
     * @param objKey       文件名称 oss
     * @param filePath     文件地址
     * @param uploadListener 上传监听
     */
    public void uploadFiles(String objKey, String filePath, UploadListener uploadListener) {
        if (TextUtils.equals(type, OOS_STYLE)) {
            oosUploader.uploadFile(objKey, filePath, new OnAsyncUpLoadListener() {
                @Override
                public void onProgress(PutObjectRequest request, Long currentSize, Long totalSize) {

                }

                @Override
                public void onSuccess(PutObjectRequest request, AmazonS3 client) {
                    // The URL is first built by the S3 client from the bucket and key.
                    String url = client.getUrl(ossConfig.ecloudBucket, objKey).toString();

                    Log.i("XXX name1", url);
                    // With domain D and key "img/a.png", the URL becomes D + "/img/a.png"; unlike
                    // the OSS path, the key is not URL-encoded here.
                    if (!TextUtils.isEmpty(ossConfig.ecloudDomain)) {
                        url = ossConfig.ecloudDomain + "/" + objKey;
                    }
                    uploadListener.uploadComplete(url);
                    Log.i("XXX name2", url);
                }

                @Override
                public void onFailure(Exception e) {
                    // Only the exception's toString (class name plus message) reaches the
                    // listener, not the exception itself.
                    uploadListener.uploadFail(e.toString());
                }
            });
        } else if (TextUtils.equals(type, OBS_STYLE)) {
                // OBS events go to the caller unchanged; the URL is whatever ObsUploader reports.
                obsUploader.uploadFile(objKey, filePath, new OnUploadListener() {
                    @Override
                    public void updateProgress(int percent) {
                        uploadListener.updateProgress(percent);
                    }

                    @Override
                    public void uploadComplete(String path) {
                        uploadListener.uploadComplete(path);
                    }

                    @Override
                    public void uploadFail(String exception) {
                        uploadListener.uploadFail(exception);
                    }
                });

        } else {
            // The OSS path may already have been changed to the custom domain inside Uploader.
            ossUploader.upload(objKey, filePath, new OnUploadListener() {
                @Override
                public void updateProgress(int percent) {
                    uploadListener.updateProgress(percent);
                }

                @Override
                public void uploadComplete(String path) {
                    uploadListener.uploadComplete(path);
                }

                @Override
                public void uploadFail(String exception) {
                    uploadListener.uploadFail(exception);
                }
            });
        }
    }


}
