/*
 * Creates one S3 client for the ecloud endpoint and a bounded thread pool, and runs each upload as
 * an OosAsyTask on that pool. The client reference, null if setup failed, is handed to every task.
 * onCancel stops the pool from taking new uploads but does not abort uploads already running.
 */
package com.pelnelix.ventures.devkit.oos;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.pelnelix.ventures.devkit.oss.OssConfig;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * OOS 类
 */
public class OosUploader {

    private AmazonS3 mService;

    private OssConfig ossConfig;

    private ThreadPoolExecutor poolExecutor;

    public OosUploader(OssConfig ossConfig) {
        this.ossConfig = ossConfig;
        String endpoint = ossConfig.ecloudEndpoint;
        String bucket = ossConfig.ecloudBucket;
        String accessKey = ossConfig.ecloudAccessKeyId;
        String secretAccessKey = ossConfig.ecloudSecretAccessKey;

        // The pool holds at most 9 threads, and the SynchronousQueue gives no waiting line. Any
        // upload beyond 9 concurrent ones is silently discarded by DiscardPolicy, with no listener
        // callback.
        poolExecutor = new ThreadPoolExecutor(4, 9, 1, TimeUnit.SECONDS, new SynchronousQueue<>(), new OosThreadFactory("oos"), new ThreadPoolExecutor.DiscardPolicy());
        mService = initOss(accessKey, secretAccessKey, endpoint, bucket);
    }

    /**
     * 初始化oss
     *
     * @param accessKey       accessKey
     * @param secretAccessKey secretAccessKey
     * @param endpoint        endpoint
     * @param bucket          bucket
     * @return 初始化失败时返回 null
     */
    private AmazonS3 initOss(String accessKey, String secretAccessKey, String endpoint, String bucket) {

        AmazonS3 mService;
        try {
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // Both timeouts are in milliseconds: 30 * 1000 gives 30 seconds.
            clientConfiguration.setConnectionTimeout(30 * 1000);
            clientConfiguration.setSocketTimeout(30 * 1000);
            S3ClientOptions item = new S3ClientOptions();
            // System.setProperty is JVM-wide, so this value is seen by any code in the process
            // that reads the property, not only this client.
            System.setProperty("com.amazonaws.services.s3.enableV4", "false");
            item.setPayloadSigningEnabled(false);
            mService = new AmazonS3Client(new PropertiesCredentials(accessKey, secretAccessKey), clientConfiguration);
            mService.setEndpoint(endpoint);
            mService.setS3ClientOptions(item);
        } catch (Exception e) {
            e.printStackTrace();
            mService = null;
        }
        return mService;
    }


    /**
     * 上传文件到OOS服务器上
     *
     * @param fileName             OOS上保存的文件名字
     * @param docPath              文件路径
     * @param onAsyncUpLoadListener 回调
     */
    public void uploadFile(String fileName, String docPath, OnAsyncUpLoadListener onAsyncUpLoadListener) {
        OosAsyTask oosAsyTask = new OosAsyTask(fileName, docPath, mService, ossConfig, onAsyncUpLoadListener);
        if (poolExecutor != null) {
            poolExecutor.execute(oosAsyTask);
        }
    }

    public void onCancel() {
        if (poolExecutor != null) {
            // shutdown() lets running uploads finish. Later uploadFile calls are rejected by the
            // pool and silently discarded by DiscardPolicy.
            poolExecutor.shutdown();
        }
    }

}
