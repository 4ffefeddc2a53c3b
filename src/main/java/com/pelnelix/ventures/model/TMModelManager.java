/*
 * Routes the app's config, login and user requests to the model implementation singletons, adding
 * whatever encryption material each endpoint needs. Every method reads the static context set by
 * the latest getInstance call. It then gets its delegate in one of four ways: a plain getInstance,
 * getInstance with a header from a fresh TMEncryptBean, getInstanceUpload with the whole bean, or
 * getInstanceTemp. The delegate receives the caller's arguments and callback unchanged, so results
 * and errors come back only through that callback.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.inf.TMIConfigModel;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.inf.TMIUserModel;
import com.pelnelix.ventures.inf.impl.TMIConfigModelImpl;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.inf.impl.TMIUserModelImpl;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.LinkedHashMap;

public class TMModelManager implements TMIConfigModel, TMILoginModel, TMIUserModel {
    /**
     * Shared by all callers. It is created lazily in getInstance and never reset.
     */
    static TMModelManager instance;
    static Context mContext;

    public static TMModelManager getInstance(Context _context) {
        // The context is stored on every call, even when the instance already exists, so later
        // delegate lookups use the context of the most recent caller.
        mContext = _context;
        if (instance == null) {
            instance = new TMModelManager();
        }
        return instance;
    }

    @Override
    public void getConfig(String s, final RxStringCallback callBack){
        // getConfig goes to the config model, not the login or user model, and sends no encrypt
        // header.
        TMIConfigModel tmiConfigModel = TMIConfigModelImpl.getInstance(mContext);
        tmiConfigModel.getConfig(s, callBack);
    }

    @Override
    public void login(String s, final TMUserCallback<TMUser> callBack) {
        // A new bean is made for every request, so no bean state carries over from one call to the
        // next. Only its header reaches the login model here.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstance(mContext, tmEncryptBean.getEncryptHeader());
        tmiLoginModel.login(s, callBack);
    }

    @Override
    public void register(String s, RxStringCallback callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiLoginModel.register(s, callBack);
    }

    @Override
    public void logout(RxResultCallback<TMResponse> callBack) {
        // This request gets its delegate without an encrypt header. So do cancellation,
        // loginThird, the three message calls, deleteHistory, deleteComment and getConfigs.
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.logout(callBack);
    }

    @Override
    public void cancellation(RxResultCallback<TMResponse> callBack) {
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.cancellation(callBack);
    }

    @Override
    public void getValidateCode(String s, @NonNull TMValidateCodeCallback<TMValidateCode> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        // The flag is set before getEncryptHeader is read, so the header for the validation code
        // request comes from a bean with tempEncrypt on. Every other request here leaves the flag
        // unchanged.
        tmEncryptBean.tempEncrypt = true;
        TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiLoginModel.getValidateCode(s, callBack);
    }

    @Override
    public void loginThird(String s, final TMUserCallback<TMUser> callBack) {
        // loginThird reaches the login model without a header, unlike login and register, which
        // both send one.
        TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstance(mContext);
        tmiLoginModel.loginThird(s, callBack);
    }

    @Override
    public void updateMember(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        // updateMember, checkPass, both changeHeadPic overloads, checkCode and updatePassword all
        // follow this pattern: a fresh bean, then its header passed to the user model lookup.
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.updateMember(s,callBack);
    }

    @Override
    public void checkPass(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.checkPass(s,callBack);
    }

    @Override
    public void changeHeadPic(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.changeHeadPic(s,callBack);
    }

    /**
     * This overload differs from the one above only in its callback. It takes a raw string
     * callback instead of a TMResponse result, and both reach the delegate method of the same
     * name.
     */
    @Override
    public void changeHeadPic(String s, RxStringCallback callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.changeHeadPic(s,callBack);
    }

    @Override
    public void checkCode(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.checkCode(s,callBack);
    }

    @Override
    public void updatePassword(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.updatePassword(s,callBack);
    }

    @Override
    public void getMessage(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callBack) {
        // List requests such as this take a LinkedHashMap of parameters instead of a string.
        // getMessage passes it without a header, while getCollection, getHistory and getComment
        // send one.
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.getMessage(params,callBack);
    }

    @Override
    public void readMessage(String s, RxResultCallback<TMResponse> callBack) {
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.readMessage(s, callBack);
    }

    @Override
    public void deleteMessage(String s, RxResultCallback<TMResponse> callBack) {
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.deleteMessage(s, callBack);
    }

    @Override
    public void addCollection(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.addCollection(s,callBack);
    }

    @Override
    public void deleteCollection(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.deleteCollection(s,callBack);
    }

    @Override
    public void getCollection(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.getCollection(params,callBack);
    }

    @Override
    public void addHistory(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.addHistory(s,callBack);
    }

    @Override
    public void deleteHistory(String s, RxResultCallback<TMResponse> callBack) {
        // Deleting history or comments uses the header-less lookup, while adding and listing them
        // send a header. deleteCollection is the exception among deletes and sends a header.
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.deleteHistory(s, callBack);
    }

    @Override
    public void getHistory(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.getHistory(params,callBack);
    }

    @Override
    public void addComment(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.addComment(s,callBack);
    }

    @Override
    public void deleteComment(String s, RxResultCallback<TMResponse> callBack) {
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext);
        tmiUserModel.deleteComment(s, callBack);
    }

    @Override
    public void getComment(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.getComment(params,callBack);
    }

    @Override
    public void getUploadConfig(String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        tmiUserModel.getUploadConfig(s,callBack);
    }

    @Override
    public void getUploadConfigK(String s, RxStringCallback callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstance(mContext,tmEncryptBean.getEncryptHeader());
        // The K variants of upload config and file upload mirror their TMResponse counterparts,
        // but report through a raw string callback.
        tmiUserModel.getUploadConfigK(s, callBack);
    }

    @Override
    public void fileUpload(String upload_type, File file, String s, RxResultCallback<TMResponse> callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        // File uploads pass the whole bean to getInstanceUpload rather than just its header, and
        // each upload gets a new bean.
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstanceUpload(mContext,tmEncryptBean);
        tmiUserModel.fileUpload(upload_type,file,s,callBack);
    }

    @Override
    public void fileUploadK(String upload_type, File file, String s, RxStringCallback callBack) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMIUserModel tmiUserModel = TMIUserModelImpl.getInstanceUpload(mContext,tmEncryptBean);
        tmiUserModel.fileUploadK(upload_type, file, s, callBack);
    }

    @Override
    public void sendMsgV2(String s, RxStringCallback callback) {
        // sendMsgV2 gets its login model through getInstanceTemp and builds no bean at all.
        TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstanceTemp(mContext);
        tmiLoginModel.sendMsgV2(s, callback);
    }

    @Override
    public void getConfigs(RxStringCallback callback) {
        // getConfigs takes only a callback and uses the plain login model lookup, not the config
        // model that getConfig uses.
        TMILoginModel tmiLoginModel = TMILoginModelImpl.getInstance(mContext);
        tmiLoginModel.getConfigs(callback);
    }
}
