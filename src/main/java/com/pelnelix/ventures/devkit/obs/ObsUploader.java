/*
 * Owns one ObsClient, built from the config's server and keys, and a small thread pool, and runs
 * each upload as an ObsAsyTask on that pool. After closeService, further uploads are silently
 * dropped by the pool and their listeners are never called.
 */
package com.pelnelix.ventures.devkit.obs;

import com.obs.services.ObsClient;
import com.pelnelix.ventures.devkit.oss.OnUploadListener;
import com.pelnelix.ventures.devkit.oss.OssConfig;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ObsUploader {

    private ThreadPoolExecutor poolExecutor;
    private ObsClient obsClient;
    private OssConfig ossConfig;

    public ObsUploader(OssConfig ossConfig) {
        this.ossConfig = ossConfig;
        String endPoint = ossConfig.obsServer;
        String ak = ossConfig.obsAccessKeyId;
        String sk = ossConfig.obsSecretAccessKey;

        // 创建ObsClient实例
        obsClient = new ObsClient(ak, sk, endPoint);

        // The pool holds at most 9 threads, and the SynchronousQueue gives no waiting line. A
        // tenth concurrent upload is silently discarded by DiscardPolicy, and its listener never
        // hears back.
        poolExecutor = new ThreadPoolExecutor(4, 9, 1, TimeUnit.SECONDS, new SynchronousQueue<>(), new ObsThreadFactory("obs"), new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * 上传文件到OBS服务器上
     *
     * @param fileName           OBS上保存的文件名字
     * @param filePath           文件路径
     * @param onUpLoadListener   上传结果回调
     */
    public void uploadFile(String fileName, String filePath, OnUploadListener onUpLoadListener) {
        ObsAsyTask obsAsyTask = new ObsAsyTask(fileName, filePath, obsClient, ossConfig, onUpLoadListener);
        if (poolExecutor != null) {
            poolExecutor.execute(obsAsyTask);
        }
    }


    public void closeService() {
        if (obsClient != null) {
            try {
                obsClient.close();
                // The pool is shut down only if close() does not throw. shutdown() lets uploads
                // already running finish.
                poolExecutor.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
