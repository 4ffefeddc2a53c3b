/*
 * Uploads a local file to whichever storage the server's upload config selects, and reports
 * progress and the final URL to an OnListener. upload stores the context and model manager, then
 * asks the server for that config. Its upload_type picks the Alibaba OSS helper, the S3-client
 * helper TMUploadUtilCtyun, or, for any other value, the server's own file upload. The two cloud
 * paths build the public URL from the config's bucket or CDN entries, while the server path takes
 * the URL from its reply. Errors from the config request or an upload, and non-200 codes, end in
 * onFailure.
 */
package com.pelnelix.ventures.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amazonaws.services.s3.AmazonS3;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;

import java.io.File;

public class TMUploadUnify {
    private OSSClient oss;
    private Context mContext;
    private Gson gson = new Gson();
    private TMModelManager tmModelManager;

    public void upload(Context context, String imagePath, String fileName, OnListener onListener){
        // These fields are overwritten on each call, and the cloud threads read mContext when they
        // run. One instance therefore tracks one upload at a time.
        mContext = context;
        tmModelManager = TMModelManager.getInstance(context);
        getUploadConfig(imagePath, fileName, onListener);
    }
    private void getUploadConfig(String imagePath, String fileName, OnListener onListener){
        // The string from TMUploadUtil.getRandom is the request body of the config call.
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int status, String msg, TMResponse response) {
                // A non-200 code fails with the server's own message, so the caller learns why the
                // config was refused.
                if(response.getCode() != 200){
                    onListener.onFailure(new Exception(response.getMsg()));
                }else {
                    // the upload config carries storage credentials, so only the code is logged
                    Log.i("XXX", "onNext: " + response.getCode());
                    // Gson turns untyped JSON objects into LinkedTreeMap, which is why the data is
                    // cast to it. The same map is then handed to the upload helpers as their
                    // configuration.
                    LinkedTreeMap uploadInfo = (LinkedTreeMap)response.getData();
                    if(uploadInfo.containsKey("upload_type")){
                        // upload_type is compared exactly. Only "oss" and "osstyy" pick the cloud
                        // paths, and any other value, including a different case, falls through to
                        // the server upload.
                        if(uploadInfo.get("upload_type").toString().equals("oss")){
                            // The cloud helper's uploadImage is called on a new thread for each
                            // upload, not inside this callback. OnListener calls from this path
                            // therefore need not arrive on the caller's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TMUploadUtil tmUploadUtil = new TMUploadUtil();

                                    tmUploadUtil.uploadImage(mContext, oss, fileName,
                                            imagePath, uploadInfo, new TMUploadUtil.OnAsyncUpLoadListener() {
                                                @Override
                                                public void onProgress(PutObjectRequest action, Long currentSize, Long totalSize) {
                                                    Log.i("XXX", currentSize.toString() + "totalSize:" + totalSize.toString());
                                                    onListener.onProgress(currentSize,totalSize);
                                                }

                                                @Override
                                                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult tResult, Object bucket, OSSClient oss) {
                                                    Log.i("XXX", gson.toJson(tResult) + "directory:" + bucket.toString());

                                                    // The default URL is the presigned public URL for
                                                    // the bucket and fileName. A non-empty cdn entry
                                                    // replaces it with cdn + "/" + fileName; for
                                                    // example, cdn "c" and fileName "a.jpg" give
                                                    // "c/a.jpg".
                                                    String name = oss.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName);
                                                    Log.i("XXX name1", name);
                                                    if (uploadInfo.get("cdn") != null && !TextUtils.isEmpty(uploadInfo.get("cdn").toString())) {
                                                        name = uploadInfo.get("cdn").toString() + "/" + fileName;
                                                    }
                                                    Log.i("XXX name2", name);
                                                    onListener.onSuccess(name);

                                                }

                                                @Override
                                                public void onFailure(PutObjectRequest action, Object ClientException, ServiceException serviceException) {
                                                    // The service error is used when present. Otherwise
                                                    // the client error is used if it is an Exception,
                                                    // and only failing both is a fixed message made, so
                                                    // the listener always receives an Exception.
                                                    Exception error = serviceException != null ? serviceException
                                                            : (ClientException instanceof Exception ? (Exception) ClientException : new Exception("阿里云上传失败"));
                                                    onListener.onFailure(error);
                                                    Log.i("XXX name", "阿里云上传失败"+error.getMessage());
                                                }
                                            });
                                }
                            }).start();
                        }else if(uploadInfo.get("upload_type").toString().equals("osstyy")){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TMUploadUtilCtyun tmUploadUtilCtyun = new TMUploadUtilCtyun();
                                    tmUploadUtilCtyun.uploadImage(mContext, fileName,
                                            imagePath, uploadInfo, new TMUploadUtilCtyun.OnAsyncUpLoadListener() {
                                                @Override
                                                public void onProgress(com.amazonaws.services.s3.model.PutObjectRequest action, Long currentSize, Long totalSize) {
                                                    Log.i("XXX", currentSize.toString() + "totalSize:" + totalSize.toString());
                                                    onListener.onProgress(currentSize,totalSize);
                                                }

                                                @Override
                                                public void onSuccess(com.amazonaws.services.s3.model.PutObjectRequest putObjectRequest, AmazonS3 s3Client) {
                                                    // This follows the same rule as the OSS path, but
                                                    // reads the ecloud_Bucket and ecloud_Cdn keys. The
                                                    // S3 client's URL for the object is used unless
                                                    // ecloud_Cdn is non-empty, in which case the result
                                                    // is ecloud_Cdn + "/" + fileName.
                                                    java.net.URL name = s3Client.getUrl(uploadInfo.get("ecloud_Bucket").toString(), fileName);
                                                    Log.i("XXX name1", name.toString());
                                                    String url = name.toString();
                                                    if (uploadInfo.get("ecloud_Cdn") != null && !TextUtils.isEmpty(uploadInfo.get("ecloud_Cdn").toString())) {
                                                        url = uploadInfo.get("ecloud_Cdn").toString() + "/" + fileName;
                                                    }
                                                    onListener.onSuccess(url);
                                                    Log.i("XXX name2", url);
                                                }

                                                @Override
                                                public void onFailure(Exception e) {
                                                    Log.i("XXX name", "天翼云上传失败"+e.getMessage());
                                                    onListener.onFailure(e);
                                                }
                                            });
                                }
                            }).start();
                        }else{
                            // For any other upload_type, the file itself goes to the server as
                            // type "local" together with fileName. This runs through the model
                            // manager callback, not a new thread.
                            tmModelManager.fileUpload("local", new File(imagePath), fileName, new RxResultCallback<TMResponse>() {
                                @Override
                                public void onError(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onError ");
                                    // Errors and cancels drop the original Throwable, so the
                                    // listener receives only a fixed message.
                                    onListener.onFailure(new Exception("本地上传失败"));
                                }

                                @Override
                                public void onCancel(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onCancel ");
                                    onListener.onFailure(new Exception("本地上传失败"));
                                }

                                @Override
                                public void onNext(Object tag, int status, String msg, TMResponse response) {
                                    Log.i(TAG, "xxx:fileUpload "+gson.toJson(response));
                                    if(response.getCode() != 200){
                                        onListener.onFailure(new Exception("本地上传失败"));
                                    }else{
                                        //获取上传结果
                                        JsonObject jsonObject = gson.fromJson(gson.toJson(response.getData()), JsonObject.class);
                                        // The data has been serialized and parsed back into a
                                        // JsonObject, so its url field can be read whatever map
                                        // type Gson built. A missing or empty url counts as a
                                        // failure.
                                        if(jsonObject != null && jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.get("url").getAsString())){
                                            String url = jsonObject.get("url").getAsString();
                                            onListener.onSuccess(url);
                                        }else{
                                            onListener.onFailure(new Exception("本地上传失败"));
                                        }
                                    }
                                }
                            });
                        }
                    }else{
                        // Without an upload_type, no upload is attempted at all.
                        onListener.onFailure(new Exception("获取上传配置失败"));
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Errors on the config request are printed and then replaced by a fixed message,
                // so the listener never sees the original cause.
                e.printStackTrace();
                onListener.onFailure(new Exception("获取上传配置失败"));
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                onListener.onFailure(new Exception("获取上传配置失败"));
            }
        });
    }

    /**
     * Callers implement this to follow one upload. onProgress relays the cloud helpers' current
     * and total sizes, and the server path reports none. onSuccess receives the final URL and
     * onFailure the error.
     */
    public interface OnListener{

        void onProgress(Long currentSize, Long totalSize);

        void onSuccess(String name);

        void onFailure(Exception e);
    }
}
