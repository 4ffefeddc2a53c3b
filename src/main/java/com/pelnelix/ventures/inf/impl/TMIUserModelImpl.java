/*
 * Sends member requests to the server through a Retrofit-based TMApiManager and reports results
 * through Rx callbacks. These cover profile, password, messages, collections, history, comments,
 * logout and uploads. The three static factories share one instance, but each rebuilds the static
 * tmApiManager, so every request method uses whichever configuration the most recent factory call
 * built: logging only, EncryptInterceptor with logging, or EncryptInterceptorUpload. Each request
 * method makes a service proxy from that manager and either turns its JSON string into a body or
 * passes its query map unchanged. It then hands the call and an RxSubscriber, built from a url
 * label and the callback, to tmApiManager.call. Encrypted file uploads also need the TMEncryptBean
 * kept by getInstanceUpload, so that factory must run before them.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptorUpload;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.inf.TMIUserModel;
import com.pelnelix.ventures.service.TMLoginAPIService;
import com.pelnelix.ventures.service.TMUserAPIService;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMIUserModelImpl implements TMIUserModel {

    /**
     * Created on the first call to any of the three factories and returned by all of them
     * afterwards; the instance itself holds no per-call state.
     */
    static TMIUserModelImpl instance = null;
    /**
     * Overwritten by every factory call with the latest context, which is then used to build the
     * manager and its SSL socket factory.
     */
    static Context mContext;
    /**
     * Replaced by every factory call even when the instance already exists, so every holder of the
     * shared instance switches to the newest headers, interceptors and token at once.
     */
    static TMApiManager tmApiManager = null;


    /**
     * Builds a manager whose headers are a fresh map holding only the stored token, plus a new
     * TMEncryptBean's new-style headers, with LogInterceptor and no encryption interceptor. The
     * token is read on each call, so calling this again after it changes picks up the new value.
     */
    public static TMIUserModelImpl getInstance(Context context) {
        mContext = context;
        Map<String, String> headers = new HashMap<>();
        headers.put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }
        // Rebuilt on every call rather than only when the instance is first created; without this
        // the manager would keep the token and interceptors from the first call forever.
        tmApiManager = new TMApiManager
                .Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .addHeader(headers)
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    /**
     * Like the one-argument factory, but it writes the token into the caller's own map, so that
     * map must be mutable and is changed for the caller too; any existing token key is replaced.
     * EncryptInterceptor is added before LogInterceptor.
     */
    public static TMIUserModelImpl getInstance(Context context, Map<String, String> headers) {
        mContext = context;
        headers.put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }
        tmApiManager = new TMApiManager
                .Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(headers)
                .addInterceptor(new EncryptInterceptor(mContext))
                .addInterceptor(new LogInterceptor())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    /**
     * Set only by getInstanceUpload and read only by the encrypted branches of fileUpload and
     * fileUploadK.
     */
    private static TMEncryptBean mTmEncryptBean;


    /**
     * Keeps the given bean for later upload encryption and puts the token into the bean's own
     * header map. It then builds a manager that sends those headers through
     * EncryptInterceptorUpload and, unlike the other factories, adds no LogInterceptor.
     */
    public static TMIUserModelImpl getInstanceUpload(Context context, TMEncryptBean tmEncryptBean) {
        mTmEncryptBean = tmEncryptBean;
        mContext = context;
        tmEncryptBean.getEncryptHeader().put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }
        tmApiManager = new TMApiManager
                .Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(tmEncryptBean.getEncryptHeader())
                .addInterceptor(new EncryptInterceptorUpload())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }


    /**
     * The url string only labels the RxSubscriber; it is never passed to the service method, so
     * the real request path comes from the TMUserAPIService declaration. The methods below follow
     * the same pattern, with the JSON string wrapped into a body by Utils.createJson.
     */
    @Override
    public void updateMember(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "member/member/updateMember";
        tmApiManager.call(service.updateMember(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void checkPass(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "member/member/checkPass";
        tmApiManager.call(service.checkPass(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void changeHeadPic(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "member/member/changeHeadPic";
        tmApiManager.call(service.changeHeadPic(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    /**
     * Sends the same request as the overload above; only the callback differs, so the result
     * reaches an RxStringCallback instead of a typed TMResponse callback.
     */
    @Override
    public void changeHeadPic(String baseRequestBody, RxStringCallback callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "member/member/changeHeadPic";
        tmApiManager.call(service.changeHeadPic(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void checkCode(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "member/member/checkCode";
        tmApiManager.call(service.checkCode(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void updatePassword(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "member/member/updatePass";
        tmApiManager.call(service.updatePassword(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }


    /**
     * List calls like this pass the LinkedHashMap straight to the service with no conversion; its
     * insertion order is preserved, so entries go out in the order the caller added them.
     */
    @Override
    public void getMessage(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Jpush/getPushList/";
        tmApiManager.call(service.getMessage(map), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void readMessage(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Jpush/readPush/";
        tmApiManager.call(service.readMessage(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void deleteMessage(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Jpush/deletePush/";
        tmApiManager.call(service.deleteMessage(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }


    @Override
    public void addCollection(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Memberstar/addStar/";
        tmApiManager.call(service.addCollection(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void deleteCollection(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Memberstar/deleteStar/";
        tmApiManager.call(service.deleteCollection(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void getCollection(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Memberstar/getStarList/";
        tmApiManager.call(service.getCollection(map), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void addHistory(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Memberhistory/addHistory/";
        tmApiManager.call(service.addHistory(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void deleteHistory(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Memberhistory/deleteHistory/";
        tmApiManager.call(service.deleteHistory(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void getHistory(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Memberhistory/getHistoryList/";
        tmApiManager.call(service.getHistory(map), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void addComment(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Membercomment/addComment/";
        tmApiManager.call(service.addComment(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void deleteComment(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Membercomment/deleteComment/";
        tmApiManager.call(service.deleteComment(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void getComment(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/member/Membercomment/getCommentList/";
        tmApiManager.call(service.getComment(map), new RxSubscriber<>(url, callBack));
    }

    /**
     * Uses the login service rather than the user service and sends no body, so the request
     * carries only what the last factory call configured, such as the token header.
     */
    @Override
    public void logout(RxResultCallback<TMResponse> callBack) {
        TMLoginAPIService service = tmApiManager.create(TMLoginAPIService.class);
        String url = "member/login/memberLogout";
        tmApiManager.call(service.logout(), new RxSubscriber<>(url, callBack));
    }

    /**
     * Same shape as logout: no body, the login service, and the headers from the most recent
     * factory call.
     */
    @Override
    public void cancellation(RxResultCallback<TMResponse> callBack) {
        TMLoginAPIService service = tmApiManager.create(TMLoginAPIService.class);
        String url = "member/login/memberCancel";
        tmApiManager.call(service.cancellation(), new RxSubscriber<>(url, callBack));
    }

    @Override
    public void getUploadConfig(String baseRequestBody, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Upload/getUploadConfig";
        tmApiManager.call(service.getUploadConfig(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    /**
     * Same request as getUploadConfig, delivered to an RxStringCallback instead of a typed
     * callback.
     */
    @Override
    public void getUploadConfigK(String baseRequestBody, RxStringCallback callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Upload/getUploadConfig";
        tmApiManager.call(service.getUploadConfig(Utils.createJson(baseRequestBody)), new RxSubscriber<>(url, callBack));
    }

    /**
     * Chooses the service method by the static TMEncryptBean.encrypt flag, read each time this
     * runs, so changing the flag affects the next upload without rebuilding the manager.
     */
    @Override
    public void fileUpload(String baseRequestBody, File upload_file, String fileName, RxResultCallback<TMResponse> callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Upload/fileUpload";
        //准备一个文件
        RequestBody requestFile = okhttp3.RequestBody.create(MediaType.parse("multipart/form-data"), upload_file);

        // Encrypted path: for example, baseRequestBody "avatar" becomes {"upload_type":"avatar"},
        // which is encrypted with mTmEncryptBean and sent as a string part beside the file.
        // mTmEncryptBean must already have been set by getInstanceUpload.
        if (TMEncryptBean.encrypt) {

            JsonObject jsonObjectQuality = new JsonObject();
            jsonObjectQuality.addProperty("upload_type", baseRequestBody);
            Gson gson = new Gson();
            String baseRequestBody1 = mTmEncryptBean.encrypt(gson.toJson(jsonObjectQuality));

            RequestBody body = Utils.createString(baseRequestBody1);
            // The file goes out as form field "file" under the caller's fileName, whatever the
            // File's own name on disk is.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, requestFile);
            tmApiManager.call(service.fileUpload(body, part), new RxSubscriber<>(url, callBack));

        } else {

            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, requestFile);
            // Plain path: the raw baseRequestBody string goes out unchanged, with no upload_type
            // wrapper, through fileUploadNoEn instead of fileUpload.
            tmApiManager.call(service.fileUploadNoEn(Utils.createString(baseRequestBody), part), new RxSubscriber<>(url, callBack));

        }
    }

    /**
     * Builds the same parts and takes the same branch on TMEncryptBean.encrypt as fileUpload; only
     * the callback type differs, so both methods must be changed together.
     */
    @Override
    public void fileUploadK(String baseRequestBody, File upload_file, String fileName, RxStringCallback callBack) {
        TMUserAPIService service = tmApiManager.create(TMUserAPIService.class);
        String url = "/api/Upload/fileUpload";
        //准备一个文件
        RequestBody requestFile = okhttp3.RequestBody.create(MediaType.parse("multipart/form-data"), upload_file);
        // The encrypted branch relies on the same stored mTmEncryptBean, so getInstanceUpload must
        // have run before this upload too.
        if (TMEncryptBean.encrypt) {

            JsonObject jsonObjectQuality = new JsonObject();
            jsonObjectQuality.addProperty("upload_type", baseRequestBody);
            Gson gson = new Gson();
            String baseRequestBody1 = mTmEncryptBean.encrypt(gson.toJson(jsonObjectQuality));


            RequestBody body = Utils.createString(baseRequestBody1);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, requestFile);
            tmApiManager.call(service.fileUpload(body, part), new RxSubscriber<>(url, callBack));

        } else {

            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, requestFile);
            tmApiManager.call(service.fileUploadNoEn(Utils.createString(baseRequestBody), part), new RxSubscriber<>(url, callBack));

        }
    }


}
