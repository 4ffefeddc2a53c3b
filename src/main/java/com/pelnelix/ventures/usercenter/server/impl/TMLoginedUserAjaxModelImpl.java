/*
 * Sends a logged-in member's account requests to the server through one shared TMApiManager and
 * reports each outcome to an RxStringCallback. These cover login bindings, opinions, favourites,
 * footprints, mobile and password changes, articles, messages, sign-in points, addresses, uploads,
 * certification and invites. getInstance keeps one instance, but every call rebuilds the static
 * manager with the current stored token and header set. Each request method creates a
 * TMUserAcAPIService proxy from whichever manager was built last, turns its arguments into a
 * request, and passes the call to the manager with an RxSubscriber tagged by a path string.
 * getInstance must run before any request method, because tmApiManager starts as null.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.apiserver.TMUserAcAPIService;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMLoginedUserAjaxModelImpl implements TMLoginedUserAjaxModel {


    /**
     * Created lazily on the first getInstance call of either overload and returned unchanged by
     * every later call, so all callers share one object.
     */
    static TMLoginedUserAjaxModelImpl instance;
    /**
     * Reassigned on every getInstance call, so request methods on the shared instance always use
     * the token, headers and interceptors of the most recent call. It stays null until the first
     * call, and any request method called before then throws a NullPointerException.
     */
    static TMApiManager tmApiManager;

    /**
     * Creates a fresh header map holding only the token and builds a manager with logging, caching
     * off, the SSL socket factory and the header map from getEncryptHeaderNew. Unlike the
     * two-argument overload, it adds no EncryptInterceptor.
     */
    public static TMLoginedUserAjaxModelImpl getInstance(Context context) {
        Map<String, String> headers = new HashMap<>();
        // The token is read from shared preferences on every call. A token stored after login
        // therefore reaches requests only once getInstance runs again.
        headers.put("token", TMSharedPUtil.getTMToken(context));
        // The instance holds no state of its own, so keeping one object is enough. The manager
        // below is what gets refreshed.
        if (instance == null) {
            instance = new TMLoginedUserAjaxModelImpl();
        }
        // This runs even when the instance already exists, so each call replaces the manager used
        // by every earlier holder of this instance. The application context is passed to SSLHelper
        // rather than the given context.
        tmApiManager = new TMApiManager.Builder(context).
                baseUrl(TMServerConfig.BASE_URL).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                addInterceptor(new LogInterceptor()).addCache(false).
                addHeader(headers).
                addSSLSocketFactory(SSLHelper.getSSLSocketFactory(context.getApplicationContext())).
                addHeader(new TMEncryptBean().getEncryptHeaderNew()).
                build();
        return instance;
    }

    /**
     * Writes the token into the caller's map in place, so that map must be non-null and mutable,
     * and any "token" entry it already held is overwritten. The caller sees the added entry after
     * the call returns.
     */
    public static TMLoginedUserAjaxModelImpl getInstance(Context context, Map<String, String> headers) {
        headers.put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMLoginedUserAjaxModelImpl();
        }
        // EncryptInterceptor is added before LogInterceptor, so the two run in that order for each
        // request this manager sends. Caching stays off, as in the other overload.
        tmApiManager = new TMApiManager.Builder(context).
                baseUrl(TMServerConfig.BASE_URL).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                addCache(false).
                addHeader(headers).
                addInterceptor(new EncryptInterceptor(context)).
                addInterceptor(new LogInterceptor()).
                addSSLSocketFactory(SSLHelper.getSSLSocketFactory(context.getApplicationContext())).
                addHeader(new TMEncryptBean().getEncryptHeaderNew()).
                build();
        return instance;
    }

    @Override
    public void bindOtherLoginInfo(String commentJson, RxStringCallback callback) {
        // A new service proxy is created on each call from the current static manager. This way, a
        // request made after getInstance uses the new token.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // urlTag is handed only to the RxSubscriber with the callback. The request itself is built
        // by the TMUserAcAPIService method.
        String urlTag = "/Member/login/bindOtherLoginInfo";
        // The caller's JSON string goes through Utils.createJson before the service call, and it
        // is not checked or parsed here.
        tmApiManager.call(tmCommentAPIService.bindOtherLoginInfo(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void cancelBindInfo(String commentJson, RxStringCallback callback) {
        // Follows the same proxy, tag and subscriber sequence as bindOtherLoginInfo, with the
        // caller's JSON wrapped by Utils.createJson.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/Login/cancelBindInfo";
        tmApiManager.call(tmCommentAPIService.cancelBindInfo(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void addOpinionInfo(String commentJson, RxStringCallback callback) {
        // The opinion text arrives as a ready-made JSON string. This method does not add or check
        // any fields.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/Memberopinion/addOpinionInfo.html";
        tmApiManager.call(tmCommentAPIService.addOpinionInfo(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getStarList(int index, String member_code, int page_size, int type, RxStringCallback callback) {
        // Paging and filter values go to the service method as separate arguments, with no JSON
        // body. index and page_size are passed unchanged, with no range check.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/Memberstar/getStarList.html";
        tmApiManager.call(tmCommentAPIService.getStarList(index, member_code, page_size, type),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getFootprintList(int index, String member_code, int page_size, int get_time_list, int returnType, RxStringCallback callback) {
        // Takes the same index and page_size paging as getStarList, plus get_time_list and
        // returnType, all passed straight through.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/Memberfootprint/getFootprintList.html";
        tmApiManager.call(tmCommentAPIService.getFootprintList(index, member_code, page_size, get_time_list, returnType),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void changeMobile(String commentJson, RxStringCallback callback) {
        // The new mobile details come in the caller's JSON. Nothing here validates the number.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/member/changeMobile";
        tmApiManager.call(tmCommentAPIService.changeMobile(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));

    }

    @Override
    public void getPrivacyArticle(RxStringCallback callback) {
        // Takes no arguments, so only the headers set by getInstance go with this request.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/Article/getPrivacyArticle.html";
        tmApiManager.call(tmCommentAPIService.getPrivacyArticle(),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void messageList(int page, int page_size, RxStringCallback callback) {
        // page and page_size are passed unchanged to the service method, with no body built here.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "member/membermessagepush/messageList";
        tmApiManager.call(tmCommentAPIService.messageList(page, page_size),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getAboutUsArticle(RxStringCallback callback) {
        // Like getPrivacyArticle, this sends no arguments beyond the manager's headers.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/Member/Article/getAboutUsArticle.html";
        tmApiManager.call(tmCommentAPIService.getAboutUsArticle(),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getMemberInfoNew(String commentJson, RxStringCallback callback) {
        // Unlike most methods, the raw commentJson string goes to the service method without
        // Utils.createJson. A maintainer switching it to a wrapped body must change the service
        // signature too.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Member/getMemberInfo";
        tmApiManager.call(tmCommentAPIService.getMemberInfoNew(commentJson),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getMemberPointSign(String commentJson, RxStringCallback callback) {
        // The string is passed raw, as in getMemberInfoNew, while memberPointSign below wraps its
        // body.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Member/getMemberPointSign";
        tmApiManager.call(tmCommentAPIService.getMemberPointSign(commentJson),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void memberPointSign(String commentJson, RxStringCallback callback) {
        // Sends the sign-in itself, with the JSON wrapped by Utils.createJson. getMemberPointSign
        // reads the sign-in state with a raw string.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Member/memberPointSign";
        tmApiManager.call(tmCommentAPIService.memberPointSign(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getStarAndFoot(String commentJson, RxStringCallback callback) {
        // The interface method is getStarAndFoot, but it calls getStarAndFootprint on the service,
        // passing the raw string.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/memberstar/countStarAndFootprint.html";
        tmApiManager.call(tmCommentAPIService.getStarAndFootprint(commentJson),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void deleteStarList(String commentJson, RxStringCallback callback) {
        // The caller's JSON names what to remove. This method adds no fields of its own.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Memberstar/deleteStar";
        tmApiManager.call(tmCommentAPIService.deleteStarList(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void deleteHistory(String commentJson, RxStringCallback callback) {
        // Removes selected footprint entries, while clearHistory below sends its request under the
        // clearFootprint tag.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Memberfootprint/deleteFootprint";
        tmApiManager.call(tmCommentAPIService.deleteHistory(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void clearHistory(String commentJson, RxStringCallback callback) {
        // The body comes entirely from the caller's commentJson, wrapped by Utils.createJson.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Memberfootprint/clearFootprint";
        tmApiManager.call(tmCommentAPIService.clearHistory(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void clearCollection(String commentJson, RxStringCallback callback) {
        // Works like clearHistory, but calls clearCollection under the clearStar tag.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Memberstar/clearStar";
        tmApiManager.call(tmCommentAPIService.clearCollection(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getAddressList(int memberId, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/member/getShippingaddresslist";
        // Builds the JSON body here instead of taking a string. For example, memberId 42 gives
        // {"member_id":42}.
        JsonObject request = new JsonObject();
        request.addProperty("member_id", memberId);
        tmApiManager.call(tmCommentAPIService.getAddressList(Utils.createJson(request.toString())),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void addAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/member/addEditaddress";
        // Copies nine address fields into the body under the server's snake_case keys. Any null
        // string getter adds the key as JSON null.
        JsonObject request = new JsonObject();
        request.addProperty("id", addressBean.getId());
        request.addProperty("real_name", addressBean.getReal_name());
        request.addProperty("mobile", addressBean.getMobile());
        request.addProperty("country", addressBean.getCountry());
        request.addProperty("province", addressBean.getProvince());
        request.addProperty("city", addressBean.getCity());
        request.addProperty("district", addressBean.getDistrict());
        request.addProperty("details", addressBean.getDetails());
        request.addProperty("is_default", addressBean.getIs_default());
        tmApiManager.call(tmCommentAPIService.addAddress(Utils.createJson(request.toString())),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void editAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        // Uses the same tag and the same nine fields as addAddress, including id. The two differ
        // only in calling editAddress instead of addAddress on the service.
        String urlTag = "/member/member/addEditaddress";
        JsonObject request = new JsonObject();
        request.addProperty("id", addressBean.getId());
        request.addProperty("real_name", addressBean.getReal_name());
        request.addProperty("mobile", addressBean.getMobile());
        request.addProperty("country", addressBean.getCountry());
        request.addProperty("province", addressBean.getProvince());
        request.addProperty("city", addressBean.getCity());
        request.addProperty("district", addressBean.getDistrict());
        request.addProperty("details", addressBean.getDetails());
        request.addProperty("is_default", addressBean.getIs_default());
        tmApiManager.call(tmCommentAPIService.editAddress(Utils.createJson(request.toString())),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void deleteAddress(String id, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/member/addressStatus";
        // The address is not deleted outright. The body sets its status to 0, so id "7" sends
        // {"id":"7","status":0}.
        JsonObject request = new JsonObject();
        request.addProperty("id", id);
        request.addProperty("status", 0);
        tmApiManager.call(tmCommentAPIService.deleteAddress(Utils.createJson(request.toString())),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void uploadFile(File filePath, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/api/Upload/imgUpload";
        // The media type is always image/jpg, whatever the file's real type or extension. OkHttp
        // reads the file's contents only when the request body is written.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpg"), filePath);
        // Sends a multipart form field named "file", and the server-side file name is the local
        // file's name without its directory.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", filePath.getName(), requestFile);
        tmApiManager.call(tmCommentAPIService.uploadFile(body),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void putAuth(String memberName, String idcard, String picIdZ, String picIdF, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/member/putCertificationdata";
        // The certification data is sent as four JSON string fields. picIdZ and picIdF are passed
        // through as given and are not uploaded here.
        JsonObject request = new JsonObject();
        request.addProperty("member_real_name", memberName);
        request.addProperty("idcard_number", idcard);
        request.addProperty("pic_idcard_z", picIdZ);
        request.addProperty("pic_idcard_f", picIdF);
        tmApiManager.call(tmCommentAPIService.putAuth(Utils.createJson(request.toString())),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void updatePassword(String commentJson, RxStringCallback callback) {
        // Old and new password values arrive in commentJson and are forwarded without any check.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/Member/updatePass";
        tmApiManager.call(tmCommentAPIService.updatePassword(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void bindMobile(String commentJson, RxStringCallback callback) {
        // Wraps the caller's JSON with Utils.createJson, like changeMobile, but uses the
        // bindMobile service method and tag.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/member/bindMobile";
        tmApiManager.call(tmCommentAPIService.bindMobile(Utils.createJson(commentJson)),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getUploadConfig(String clientName, RxStringCallback callback) {
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/api/Upload/getUploadConfig";
        // A client name of "app" becomes the body {"client_name":"app"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("client_name", clientName);
        tmApiManager.call(tmCommentAPIService.getUploadConfig(Utils.createJson(jsonObject.toString())),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void getMyinviteInfo(RxStringCallback callback) {
        // No body or arguments are sent. The tag differs from the method name and names sendMsgV2.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/member/member/sendMsgV2";
        tmApiManager.call(tmCommentAPIService.getMyinviteInfo(),
                new RxSubscriber(urlTag, callback));
    }

    @Override
    public void addInvite(String json, RxStringCallback callback) {
        // Forwards the caller's invite JSON unchanged through Utils.createJson.
        TMUserAcAPIService tmCommentAPIService = tmApiManager.create(TMUserAcAPIService.class);
        String urlTag = "/api/Invite/addInvite";
        tmApiManager.call(tmCommentAPIService.addInvite(Utils.createJson(json)),
                new RxSubscriber(urlTag, callback));
    }
}
