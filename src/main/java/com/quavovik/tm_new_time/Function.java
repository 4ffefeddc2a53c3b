/*
 * Lets a page running in a WebView call native Android features. The page sends a JSON command
 * whose fcName field picks an action, and the reply goes back by loading a javascript: URL that
 * calls a named function in the page, usually with a JSON string in single quotes. excute parses
 * each command and dispatches it on the UI thread. Handlers read the command's data object, call a
 * native helper (preferences, sharing, media picker, location, recorder, encryption) and answer
 * either at once or later from a listener that keeps the WebView it was given. Static fields hold
 * the page-registered notice function name and the bottom-navigation flag for the static
 * native-to-page callbacks, and the context is cast to Activity throughout, so it must be one.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.location.AMapLocation;
import com.example.pengpai.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMLocationInfo;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMLocationUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.h5.audio.recorder.TMAudioRecorder;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.model.TMUploadUnify;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.Glide4Engine;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.encrypt.Encrypt;
import com.quavovik.permissionlib.TMPermission;
import com.quavovik.tm_new_time.ui.QRScanActivity;
import com.quavovik.tm_new_time.util.EncryptUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a login listener, onLogin re-sends the stored user to the WebView of the most recent command,
 * and onLogout only logs.
 */
public class Function implements TMLoginManager.OnLoginListener {

    private static String TAG = "Function";
    /**
     * Cast to Activity for runOnUiThread and finish in several handlers, so the constructor must
     * be given an Activity, not an application context.
     */
    private Context mContext;
    /**
     * Static, so every instance and the static callbacks see the value from the most recently
     * constructed Function. Together with setNoticeFunName it decides whether nativeLoginCallback
     * and nativeLogoutCallback call the page's notice function.
     */
    private static boolean mBottomNavi;
    /**
     * Receives the loading-animation, page-level, login-flag and QR-timestamp calls, and supplies
     * the activity that hosts the media picker.
     */
    public BaseFragment mFragment;
    /**
     * Name of a page function, set by the setNoticeFunName command. It starts empty, and while it
     * is empty the static login and logout callbacks skip the notice call.
     */
    private static String setNoticeFunName = "";
    /**
     * Static and public but only logged by getHeadInfo; the title sent to the page comes from the
     * instance field title.
     */
    public static String mTitle;
    /**
     * Set from the constructor argument and returned as "title" by getHeadInfo.
     */
    private String title = "";
    /**
     * Shared by every handler and listener below to serialize callback payloads.
     */
    Gson gson = new Gson();
    /**
     * Reassigned to the WebView of each dispatched command. onLogin and goToShare read it, and it
     * is null until excute has dispatched one command.
     */
    private WebView mWebView;
    /**
     * Request codes passed to Matisse forResult, one for image picks and one for video picks.
     */
    private int PICK_IMG = 12131;
    private int PICK_IMG2 = 12132;
    /**
     * Callbacks of the latest uploadFile command. They live in a field so the permission listener,
     * which runs after the request returns, can still reach them.
     */
    private TMActivity.Upload mUpload;


    /**
     * Only stores its arguments; bottomNavi is written to a static field, so constructing a new
     * instance changes the flag for all existing ones.
     */
    public Function(Context context, BaseFragment fragment, boolean bottomNavi, String mTitle) {
        mContext = context;
        mFragment = fragment;
        mBottomNavi = bottomNavi;
        this.title = mTitle;
    }

    /**
     * Parses answerData once on the calling thread, and malformed JSON is only logged. A command
     * without fcName is ignored. All dispatch then runs on the UI thread because the handlers load
     * URLs into the WebView and start activities.
     */
    public void excute(String answerData, WebView webView) {
        try {
            final JSONObject jsonObject = new JSONObject(answerData);

            if (jsonObject.has("fcName")) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // fcName must be a JSON string; any other type fails the cast.
                            String fcName = (String) jsonObject.get("fcName");

                            // Recorded before the switch so handlers that read the field, such as
                            // goToShare and the later onLogin, use this command's WebView.
                            mWebView = webView;

                            // JSONObject.get and getString throw JSONException when a key is
                            // absent. That exception is caught at the end of run, so a command
                            // missing a required key is logged and gets no callback.
                            switch (fcName) {
                                case "getTMUserInfo":
                                    getTMUserCallback(webView);
                                    break;
                                case "getTMToken":
                                    getTMTokenCallback(webView);
                                    break;
                                case "goToLogin":
                                    goToLogin();
                                    break;
                                case "getTMLocationInfo":
                                    getTMLocationInfoWrapper(webView);
                                    break;
                                case "checkTMLogin":
                                    checkTMLogin(webView);
                                    break;
                                case "goToQRcode":
                                    goToQRcode(webView);
                                    break;
                                case "homeBackClicked":
                                    homeBackClicked(webView);
                                    break;
                                case "goToShare":
                                    // title, content, url and thumbna are all required through
                                    // get. type is optional and defaults to 0, which opens the
                                    // share panel; when present it must be a JSON integer for the
                                    // int cast.
                                    JSONObject jsonObject1 = (JSONObject) jsonObject.get("data");

                                    if (jsonObject1 != null) {
                                        String title = (String) jsonObject1.get("title");
                                        String content = (String) jsonObject1.get("content");
                                        String url = (String) jsonObject1.get("url");
                                        String thumbna = (String) jsonObject1.get("thumbna");

                                        int type = 0;
                                        if (jsonObject1.has("type")) {
                                            type = (int) jsonObject1.get("type");
                                        }

                                        // Passes mWebView, which was set to this command's webView
                                        // just above.
                                        goToShare(mWebView, title, content, url, thumbna, type);
                                    }

                                    break;
                                case "goToNativeComponents":
                                    JSONObject data = (JSONObject) jsonObject.get("data");
                                    if (data != null) {
                                        goToNativeComponents(webView, data);
                                    }
                                    break;
                                case "gotoWXMiniProgram":
                                    JSONObject miniData = (JSONObject) jsonObject.get("data");
                                    if (miniData != null) {
                                        gotoWXMiniProgram(webView, miniData);
                                    }
                                    break;
                                case "setNoticeFunName":
                                    // An empty or blank name is ignored, so once a notice function
                                    // is registered this command cannot clear it.
                                    String setNoticeFunNameData = (String) jsonObject.get("data");
                                    if (!TextUtils.isEmpty(setNoticeFunNameData)) {
                                        setNoticeFunName = setNoticeFunNameData;
                                    }
                                    break;
                                case "getHeadInfo":
                                    getHeadInfo(webView);
                                    break;
                                case "startLoadingAnimated":
                                    mFragment.startLoadingAnimated();
                                    break;
                                case "stopLoadingAnimated":
                                    mFragment.stopLoadingAnimated();
                                    break;
                                case "exitApp":
                                    exitApp();
                                    break;
                                case "getHomePageLevel":
                                    getHomePageLevelCallback(webView);
                                    break;
                                case "changePageLevel":
                                    JSONObject jsonObject2 = (JSONObject) jsonObject.get("data");

                                    if (jsonObject2 == null) {
                                        Log.e(TAG, "changePageLevel jsonObject2 == null");
                                        // This return leaves only the Runnable's run method, so
                                        // nothing else happens for this command.
                                        return;
                                    }

                                    // Concatenating with "" accepts the level as a number or a
                                    // string; for example 2 or "2" both become "2", which parses
                                    // to 2. Text such as "two" throws NumberFormatException.
                                    String levelString = "" + jsonObject2.get("level");

                                    int level = Integer.parseInt(levelString);

                                    mFragment.onWebPageLevelChanged(level);

                                    break;
                                case "contactDoctor":
                                    contactDoctor();

                                    break;
                                case "goToPage":
                                    // isHead (an integer), title and url are all read with get, so
                                    // each must be present or the command stops with a
                                    // JSONException.
                                    JSONObject js1 = (JSONObject) jsonObject.get("data");
                                    if (js1 != null) {
                                        //是否有头部
                                        int isHead = (int) js1.get("isHead");
                                        //标题
                                        String mTitle = (String) js1.get("title");
                                        //地址
                                        String mUrl = (String) js1.get("url");
                                        //跳转页面
                                        goToPage(isHead, mTitle, mUrl);
                                    }
                                    break;
                                case "uploadFile":
                                    JSONObject uploadFileData = (JSONObject) jsonObject.get("data");
                                    if (uploadFileData != null) {
                                        // Each outcome calls uploadFileCallback with a JSON
                                        // string: code 201 on error, 200 on success, -999 on
                                        // cancel.
                                        mUpload = new TMActivity.Upload() {

                                            //上传失败
                                            @Override
                                            public void onError(String error) {
                                                TMLog.i(TAG, "uploadFile = " + error);

                                                // Failure payload carries only a code and the
                                                // message "upload failed"; the error text goes to
                                                // the log only.
                                                JsonObject data = new JsonObject();
                                                data.addProperty("code", 201);
                                                data.addProperty("message", "上传失败");

                                                webView.loadUrl("javascript:uploadFileCallback('" + gson.toJson(data) + "')");
                                            }

                                            //上传成功
                                            @Override
                                            public void onSuccess(String url) {
                                                // The success string is parsed as a JSON object
                                                // text. Whatever fields it holds are kept, and code
                                                // 200 plus the message "upload succeeded" are added
                                                // before it is sent back.
                                                JsonObject data = gson.fromJson(url, JsonObject.class);

                                                data.addProperty("code", 200);
                                                data.addProperty("message", "上传成功");

                                                TMLog.i(TAG, "uploadFile = " + gson.toJson(data));

                                                webView.loadUrl("javascript:uploadFileCallback('" + gson.toJson(data) + "')");
                                            }

                                            //取消上传
                                            @Override
                                            public void onCancel() {
                                                TMLog.i(TAG, "uploadFile = onCancel");

                                                // Cancelling is reported with code -999 and the
                                                // message "upload cancelled", so the page can tell
                                                // it apart from a failure (201).
                                                JsonObject data = new JsonObject();
                                                data.addProperty("code", -999);
                                                data.addProperty("message", "取消上传");

                                                webView.loadUrl("javascript:uploadFileCallback('" + gson.toJson(data) + "')");

                                            }
                                        };

                                        // With storage already granted, the picker opens at once;
                                        // otherwise the permission request below decides.
                                        if (AndPermission.hasPermission(mContext, Permission.STORAGE)) {
                                            uploadFile(uploadFileData, mUpload);

                                        } else {
                                            // Asks for storage with request code 1207. A grant
                                            // continues with the same data and callbacks. A denial
                                            // goes through onError, so the page receives code 201
                                            // and no picker opens.
                                            AndPermission.with(mContext)
                                                    .requestCode(1207)
                                                    .permission(Permission.STORAGE)
                                                    .callback(new PermissionListener() {
                                                        @Override
                                                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                                                            uploadFile(uploadFileData, mUpload);
                                                        }

                                                        @Override
                                                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                                                            mUpload.onError("permission denied");
                                                        }
                                                    })
                                                    .start();
                                        }

                                    }
                                    break;
                                case "startRecordAudio":
                                    // The whole command is passed because startRecordAudio reads
                                    // the optional data.duration itself.
                                    startRecordAudio(webView, jsonObject);

                                    break;
                                case "stopRecordAudio":

                                    stopRecordAudio();

                                    break;
                                case "encryptionData":
                                    JSONObject encryptionData = (JSONObject) jsonObject.get("data");
                                    if (encryptionData != null) {
                                        // The nested data object must contain a string field also
                                        // named data, which is the text to encrypt.
                                        String data1 = encryptionData.getString("data");

                                        encryptionData(webView, data1);
                                    }

                                    break;
                                case "decryptData":
                                    JSONObject decryptData = (JSONObject) jsonObject.get("data");
                                    if (decryptData != null) {

                                        decryptData(webView, decryptData);

                                    }
                                    break;
                                case "openBrowser":
                                    JSONObject htmlData = (JSONObject) jsonObject.get("data");
                                    if (htmlData != null) {
                                        openBrowser(webView, htmlData);
                                    }

                                    break;

                                // Unknown command names are only logged; the page gets no reply.
                                default:
                                    Log.e(TAG, "unknown fcname = " + fcName);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Location is fetched only when coarse location is already granted. Otherwise the location
     * group and two settings permissions are requested with no result listener, and this call ends
     * without a location reply; a later request after the grant goes through.
     */
    private void getTMLocationInfoWrapper(final WebView webView) {

        if (!TMPermission.getInstance().hasPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AndPermission.with(mContext)
                    .requestCode(1207)
                    .permission(Permission.LOCATION,
                            new String[]{"android.permission.WRITE_SECURE_SETTINGS", "android.permission.WRITE_SETTINGS"})
                    .start();
        } else {
            getTMLocationInfo(webView);
        }
    }

    /**
     * Always answers openBrowserCallback. Codes: 200 after starting a page, 201 when targetType is
     * missing, 202 when url is missing, 203 when a value cannot be read.
     */
    private void openBrowser(WebView webView, JSONObject htmlData) {
        JsonObject result = new JsonObject();
        try {
            if (htmlData.has("url")) {
                if (htmlData.has("targetType")) {

                    // targetType 1 hands the URL to any app that handles ACTION_VIEW, normally the
                    // phone's browser.
                    if (htmlData.getInt("targetType") == 1) {
                        //targetType等于1时，在手机自带浏览器中打开
                        String url = htmlData.getString("url");
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);

                        result.addProperty("code", 200);
                        result.addProperty("msg", "跳转成功");
                    }
                    //targetType等于2时，在APP内页面中打开
                    if (htmlData.getInt("targetType") == 2) {
                        String url = htmlData.getString("url");
                        // The in-app page is reached through an implicit action built from the
                        // package name, so an activity in this app must declare that action.
                        String action = mContext.getPackageName() + ".find.normal";
                        Intent intent = new Intent(action);

                        Bundle bundle = new Bundle();

                        bundle.putInt("type", 2);

                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            bundle.putString("url", url);
                        } else {
                            bundle.putString("url", TMServerConfig.BASE_URL + url);
                        }

                        // param is optional and is forwarded as a raw string for the opened page
                        // to interpret.
                        if (htmlData.has("param")) {
                            bundle.putString("param", htmlData.getString("param"));

                        }

                        intent.putExtras(bundle);

                        mContext.startActivity(intent);

                        result.addProperty("code", 200);
                        result.addProperty("msg", "跳转成功");
                    }

                } else {
                    result.addProperty("code", 201);
                    result.addProperty("msg", "跳转类型为空");
                }
            } else {
                result.addProperty("code", 202);
                result.addProperty("msg", "url为空");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.addProperty("code", 203);
            result.addProperty("msg", "未知错误");
        }

        // If targetType is present but neither 1 nor 2, result stays empty, so the page receives
        // '{}' with no code.
        webView.loadUrl("javascript:openBrowserCallback('" + gson.toJson(result) + "')");
    }

    /**
     * Needs data (the ciphertext) and header (a JSON string). The header must contain tmtimestamp
     * and tmrandomnum, the same keys encryptionData puts in its header, so the header returned by
     * encryptionDataCallback can be passed back here unchanged.
     */
    private void decryptData(WebView webView, JSONObject decryptData) {
        try {

            String data = decryptData.getString("data");

            String header = decryptData.getString("header");

            JsonObject headerJS = gson.fromJson(header, JsonObject.class);

            // A missing key makes get return null and getAsString throw. The broad catch below
            // turns that, and any decrypt failure, into code 999.
            String tmTimeStamp = headerJS.get("tmtimestamp").getAsString();

            String randomString = headerJS.get("tmrandomnum").getAsString();

            String jsonStr = Encrypt.decrypt(data, tmTimeStamp, randomString);

            JsonObject result = new JsonObject();

            result.addProperty("code", 200);
            result.addProperty("msg", "解密成功");
            result.addProperty("data", jsonStr);

            webView.loadUrl("javascript:decryptDataCallback('" + gson.toJson(result) + "')");

        } catch (Exception e) {
            JsonObject result = new JsonObject();

            result.addProperty("code", 999);
            result.addProperty("msg", "解密失败");

            webView.loadUrl("javascript:decryptDataCallback('" + gson.toJson(result) + "')");
        }
    }

    /**
     * Each call draws a fresh timestamp and a 16-character random string. Both feed
     * Encrypt.encrypt and are returned in the header, because decryptData needs the same pair to
     * reverse the result.
     */
    private void encryptionData(WebView webView, String data) {
        try {
            String tmTimeStamp = EncryptUtil.getTimeStamp();
            String randomString = Encrypt.getRandomString(16);


            Map<String, String> header = new HashMap<>();

            // tmencrypt is always "1" here.
            header.put("tmencrypt", String.valueOf(1));
            header.put("tmtimestamp", tmTimeStamp);   //时间戳
            header.put("tmrandomnum", randomString);  //随机数

            // Key derivation, innermost step first: MD5 of the timestamp, append the random
            // string, Base64-encode that, append the random string again, and take the MD5 of the
            // whole.
            header.put("tmencryptkey", Encrypt.MD5(Encrypt.encryptBASE64(Encrypt.MD5(tmTimeStamp) + randomString) + randomString));

            // A Map is used instead of JsonObject so the nested header map serializes through Gson
            // as a JSON object inside the payload.
            Map<String, Object> result = new HashMap<>();

            result.put("code", 200);
            result.put("msg", "加密成功");
            result.put("data", Encrypt.encrypt(data, tmTimeStamp, randomString));
            result.put("header", header);

            webView.loadUrl("javascript:encryptionDataCallback('" + gson.toJson(result) + "')");

        } catch (Exception e) {
            JsonObject result = new JsonObject();

            result.addProperty("code", 999);
            result.addProperty("msg", "加密失败");

            webView.loadUrl("javascript:encryptionDataCallback('" + gson.toJson(result) + "')");
        }
    }

    /**
     * type 0 picks images and also allows taking a photo; type 1 picks videos with no capture. Any
     * other type opens nothing and leaves the callbacks unused. maxCount sets how many items can
     * be selected and defaults to 1. A type or maxCount that is not a JSON integer fails the int
     * cast.
     */
    private void uploadFile(JSONObject uploadFileData, TMActivity.Upload mUpload) {
        try {
            int mType = 0;

            // 0 - 文件类型为图片
            // 1 - 文件类型为视频

            if (uploadFileData.has("type")) {

                mType = (int) uploadFileData.get("type");
            }
            int maxSelectable = 1;
            if (uploadFileData.has("maxCount")) {
                maxSelectable = (int) uploadFileData.get("maxCount");
            }

            // The callbacks are handed to the hosting TMActivity before the picker opens, because
            // Matisse returns the selection to that activity rather than to this object.
            if (mFragment.getActivity() instanceof TMActivity) {
                ((TMActivity) mFragment.getActivity()).setmUpload(mUpload);
            }


            if (mType == 0) {
                // Photos taken with the camera are shared through the FileProvider authority made
                // of the package name plus ".provider", which must match the provider declared in
                // the manifest.
                Matisse.from(mFragment.getActivity())
                        .choose(mType == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(maxSelectable)
                        .showSingleMediaType(true)
                        .capture(mType == 0)
                        .captureStrategy(new CaptureStrategy(true, mFragment.getActivity().getPackageName() + ".provider"))
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(mType == 0 ? PICK_IMG : PICK_IMG2);

            } else if (mType == 1) {
                // The video picker leaves out capture and captureStrategy, so it only offers
                // existing files.
                Matisse.from(mFragment.getActivity())
                        .choose(mType == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(maxSelectable)
                        .showSingleMediaType(true)
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(mType == 0 ? PICK_IMG : PICK_IMG2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * username is required. If it is missing or empty, nothing is launched and no callback is
     * sent. path defaults to empty and type defaults to 0.
     */
    private void gotoWXMiniProgram(final WebView webView, JSONObject miniData) {
        String username = "";
        String path = "";
        //0-正式版，1-测试版，2-体验版
        int type = 0;

        try {

            if (miniData.has("username")) {
                //要跳转的用户名
                username = (String) miniData.get("username");
            }
            if (miniData.has("path")) {
                //跳转路径
                path = (String) miniData.get("path");
            }

            if (miniData.has("type")) {
                // type must arrive as a JSON string; for example "2" becomes 2. A bare JSON number
                // fails the String cast.
                type = Integer.parseInt((String) miniData.get("type"));
            }


            if (!TextUtils.isEmpty(username)) {
                // onComplete answers with numeric code 200. onError answers with code "404", added
                // as a string, plus the throwable's message or a fallback text. onCancel sends
                // nothing.
                TMShareUtil.getInstance(mContext).goWXApp(username, path, type, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        JsonObject result = new JsonObject();

                        result.addProperty("code", 200);
                        webView.loadUrl("javascript:gotoWXMiniProgramCallback('" + gson.toJson(result) + "')");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        JsonObject result = new JsonObject();

                        result.addProperty("code", "404");

                        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                            result.addProperty("message", throwable.getMessage());
                        } else {
                            result.addProperty("message", "位置错误");
                        }
                        webView.loadUrl("javascript:gotoWXMiniProgramCallback('" + gson.toJson(result) + "')");

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void goToPage(int isHead, String mTitle, String mUrl) {
    }

    //-------------------------  以下为HTML5 调用方法 -------------------------


    public TMBaseConfig getTMBaseConfig() {
        // Reads the stored base configuration straight from shared preferences on each call;
        // nothing is cached here.
        return TMSharedPUtil.getTMBaseConfig(mContext);
    }

    /**
     * Sends an empty string unless the stored user has a nonzero member id and a non-empty token,
     * so the page can treat an empty argument as logged out.
     */
    public void getTMUserCallback(WebView webView) {
        Log.i(TAG, "getTMUserInfoCallback");

        TMUser tmUser = TMSharedPUtil.getTMUser(mContext);

        String jsonString = "";

        if (tmUser.getMember_id() != 0 && !TextUtils.isEmpty(tmUser.getToken())) {
            jsonString = gson.toJson(tmUser);
        }

        Log.i(TAG, "jsonString empty = " + TextUtils.isEmpty(jsonString));

        // The Gson JSON is placed directly inside the single-quoted JavaScript string.
        webView.loadUrl("javascript:getTMUserInfoCallback('" + jsonString + "')");

    }

    public void getTMTokenCallback(WebView webView) {
        String tmToken = TMSharedPUtil.getTMToken(mContext);
        // The stored token is passed through unchanged, and is empty when none is saved.
        webView.loadUrl("javascript:getTMTokenCallback('" + tmToken + "')");
        Log.i(TAG, "getTMTokenCallback1: " + !TextUtils.isEmpty(tmToken));
    }

    // 跳转登录
    public void goToLogin() {
        Log.i(TAG, "goToLogin");
        // The login screen is reached by an implicit action built from the package name plus
        // ".usercenter.login".
        String action = mContext.getPackageName() + ".usercenter.login";
        Intent intent = new Intent(action);
        mContext.startActivity(intent);
        // Records on the fragment that this login was opened by the page. nativeLoginCallback
        // takes a matching gotoLogin flag that picks goToLoginCallback over the notice function.
        mFragment.setGotoLogin(true);


    }

    /**
     * Looks up the location on a new thread, then hops back to the UI thread before touching the
     * WebView. The page gets one getTMLocationInfoCallback per call.
     */
    public void getTMLocationInfo(final WebView mWebView) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                TMLocationInfo tmLocationInfo = TMLocationUtils.getLocation(mContext);
                final JsonObject jsonObject = new JsonObject();

                // A latitude of exactly 0 counts as no fix and takes the failure branch, the same
                // as a null location.
                if (tmLocationInfo.getLocation() != null && tmLocationInfo.getLocation().getLatitude() != 0) {
                    jsonObject.addProperty("result", true);
                    jsonObject.addProperty("longitude", tmLocationInfo.getLocation().getLongitude());
                    jsonObject.addProperty("latitude", tmLocationInfo.getLocation().getLatitude());
                    // Province, city and district are added only when non-empty, so the page must
                    // treat these keys as optional.
                    if (!TextUtils.isEmpty(tmLocationInfo.getAddressComponent().getProvince())) {
                        jsonObject.addProperty("province", tmLocationInfo.getAddressComponent().getProvince());
                    }
                    if (!TextUtils.isEmpty(tmLocationInfo.getAddressComponent().getCity())) {
                        jsonObject.addProperty("city", tmLocationInfo.getAddressComponent().getCity());
                    }
                    if (!TextUtils.isEmpty(tmLocationInfo.getAddressComponent().getDistrict())) {
                        jsonObject.addProperty("district", tmLocationInfo.getAddressComponent().getDistrict());
                    }
                    // The location object is cast to AMapLocation, so it must come from the AMap
                    // location client.
                    AMapLocation mLocation = (AMapLocation) tmLocationInfo.getLocation();
                    if (!TextUtils.isEmpty(mLocation.getCityCode())) {
                        jsonObject.addProperty("citycode", mLocation.getCityCode());
                    }
                    if (!TextUtils.isEmpty(mLocation.getAdCode())) {
                        jsonObject.addProperty("adcode", mLocation.getAdCode());
                    }
                    if (!TextUtils.isEmpty(mLocation.getAddress())) {
                        jsonObject.addProperty("address", mLocation.getAddress());
                    }

                } else {
                    jsonObject.addProperty("result", false);
                    // On failure, errorInfo carries the error code from the location lookup.
                    jsonObject.addProperty("errorInfo", tmLocationInfo.getErrorCode());
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable wraps the WebView call because loadUrl must run on the UI
                        // thread, not on the lookup thread.
                        Log.i(TAG, "getTMLocationInfoCallback: " + gson.toJson(jsonObject));
                        mWebView.loadUrl("javascript:getTMLocationInfoCallback('" + gson.toJson(jsonObject) + "')");
                    }
                });
            }
        }).start();

    }

    /**
     * "Logged in" here means only that a non-empty token is stored. The boolean goes unquoted, as
     * in checkTMLoginCallback(true).
     */
    private void checkTMLogin(WebView mWebView) {
        String tmToken = TMSharedPUtil.getTMToken(mContext);
        Log.i(TAG, "checkTMLoginCallback: " + !TextUtils.isEmpty(tmToken));
        mWebView.loadUrl("javascript:checkTMLoginCallback(" + !TextUtils.isEmpty(tmToken) + ")");
    }


    // 跳转扫码
    public void goToQRcode(WebView webView) {
        // The same timestamp l is stored on the fragment and put in the scanner's extras as
        // "timeStamp", so both sides hold an identical value for this scan.
        Log.i(TAG, "goToQRcode");

        long l = System.currentTimeMillis();
        mFragment.setQrcodeTime(l);

        Intent intent = new Intent(mContext, QRScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("timeStamp", l);

        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }

    public void homeBackClicked(WebView webView) {
        // Closes the hosting activity; no callback goes back to the page.
        Log.i(TAG, "homeBackClicked");

        ((Activity) mContext).finish();

    }

    private void goToShare(final WebView mWebView, String title, String content, String url, String thumbna, int type) {
        // Builds the link to share from the page's fields. The thumbnail falls back to a stored
        // logo when thumbna is empty.
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setTitle(title);
        tmLinkShare.setDescription(content);
        tmLinkShare.setUrl(url);

        if (!TextUtils.isEmpty(thumbna)) {
            tmLinkShare.setThumb(thumbna);
        } else {
            // Fallback thumbnail comes from the "local_logo" preference and is empty when nothing
            // has been stored there.
            SharedPreferences sp = mContext.getSharedPreferences("local_logo", Context.MODE_PRIVATE);
            String string = sp.getString("local_logo", "");
            tmLinkShare.setThumb(string);
        }

        //Type 0-分享面板 1-QQ 2-微信
        if (type == 0) {
            // The three branches differ only in the TMShareUtil call. Each answers
            // goToShareCallback with code 200, 500 or -999 plus a type from getType. A type other
            // than 0, 1 or 2 shares nothing and sends no callback.
            TMShareUtil.getInstance(mContext).shareLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "成功");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "分享失败");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "取消分享");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        } else if (type == 2) {
            // The second argument is passed as null; the link and the listener are given as in the
            // other branches.
            TMShareUtil.getInstance(mContext).shareWechatOnlyLink(tmLinkShare, null, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "成功");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "分享失败");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "取消分享");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        } else if (type == 1) {
            TMShareUtil.getInstance(mContext).shareQQOnlyLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "成功");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "分享失败");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", getType(action));
                    jsonObject.addProperty("msg", "取消分享");

                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        }

    }

    // 分享平台编号转换为回调中的type
    private int getType(int action) {

        switch (action) {
            case 13:
            case 14:
                action = 1;
                break;
            case 15:
                action = 3;
                break;
            case 21:
                action = 4;
                break;

            default:
                action = 2;
                break;


        }

        return action;
    }


    /**
     * Reads data.androidInfo. A src that contains "Activity" is treated as a class name and
     * launched directly; any other src opens the in-app page through the ".find.normal" action.
     * JSON errors go up to excute, which logs them.
     */
    private void goToNativeComponents(WebView webView, JSONObject componentData) throws JSONException {
        Bundle bundle = new Bundle();
        JSONObject data = (JSONObject) componentData.get("androidInfo");
        String loadUrl = data.getString("src");
        if (loadUrl.contains("Activity")) {

            Intent intent = null;
            Class<?> aClass = null;
            try {
                // An unknown class name leaves aClass null, so nothing opens and the page gets no
                // reply.
                aClass = Class.forName(loadUrl);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // The class must be an Activity subclass before an Intent is built for it.
            if (aClass != null && Activity.class.isAssignableFrom(aClass)) {
                intent = new Intent(mContext, aClass);

                // paramStr must be JSON with an id that parses as an integer; for example
                // {"id":"42"} puts 42 into the extras under "id".
                bundle.putInt("id", Integer.parseInt(gson.fromJson(data.getString("paramStr"), JsonObject.class).get("id").getAsString()));

                intent.putExtras(bundle);

                mContext.startActivity(intent);
            }
        } else {
            //跳转http页面
            String action = mContext.getPackageName() + ".find.normal";
            Intent intent = new Intent(action);

            // model_name is always an empty string on this route.
            bundle.putString("model_name", "");

            // native must be present as a boolean. false loads a web page (type 2); true loads a
            // native secondary page (type 1).
            if (!data.getBoolean("native")) {
                //加载有导航的页面

                bundle.putInt("type", 2);

                // Relative src values are prefixed with the server base, the same rule as in
                // openBrowser.
                if (loadUrl.startsWith("http://") || loadUrl.startsWith("https://")) {
                    bundle.putString("url", loadUrl);
                } else {
                    bundle.putString("url", TMServerConfig.BASE_URL + loadUrl);
                }

                // paramStr is required on the web route; a missing key throws JSONException.
                bundle.putString("param", data.getString("paramStr"));

            } else {
                //加载二级原生页面
                bundle.putInt("type", 1);

                // On the native route src is passed unchanged as url, and the checks below look
                // for page names inside it.
                bundle.putString("url", loadUrl);

                // Parameters are skipped when paramStr is absent, empty or the literal text
                // "null", so the bundle then has no "param".
                if (data.has("paramStr") && !TextUtils.isEmpty(data.getString("paramStr"))
                        && !"null".equals(data.getString("paramStr"))) {

                    JsonObject paramJS = gson.fromJson(data.getString("paramStr"), JsonObject.class);
                    // For the detail page, the navigation bar is hidden and the id is copied into
                    // both the param JSON and a separate "paramStr" extra. The id key must exist.
                    if (loadUrl.contains("TiDetailFragment")) {
                        paramJS.addProperty("tmHideNavgation", 1);
                        paramJS.addProperty("paramStr", paramJS.get("id").getAsString());
                        bundle.putString("paramStr", paramJS.get("id").getAsString());
                    }
                    // The news page only gets tmHideNavgation set to 1; its other parameters are
                    // passed through.
                    if (loadUrl.contains("tm_news.view.index.NewsMainFragment")) {
                        if (paramJS == null) {
                            paramJS = new JsonObject();
                        }
                        paramJS.addProperty("tmHideNavgation", 1);
                    }
                    bundle.putString("param", gson.toJson(paramJS));
                }
            }

            intent.putExtras(bundle);

            mContext.startActivity(intent);
        }

    }

    // 获取头部信息
    public void getHeadInfo(WebView webView) {
        // Builds one JSON object describing the title bar, theme, server domain, site code, device
        // id and title, and sends it to getHeadInfoCallback.
        Log.i(TAG, "getHeadInfoCallback");

        JsonObject jsonObject = new JsonObject();

        // bitmapToString returns null when no title-bar bitmap is stored, and TextUtils.isEmpty
        // treats null as empty, so that case falls to the theme-colour branch.
        String tMTitleBarColor = bitmapToString(TMSharedPUtil.getTMTitleBarColor(mContext));
        String tMTitleTextColor = TMSharedPUtil.getTMTitleTextColor(mContext);

        String bgContent = "";

        int bgType = 0;

        if (!TextUtils.isEmpty(tMTitleBarColor)) {
            bgType = 1;
            // An image background is sent as a PNG data URI, so the page can use it directly as an
            // image source.
            bgContent = "data:image/png;base64," + tMTitleBarColor;

        } else {
            bgType = 0;
            bgContent = TMSharedPUtil.getTMThemeColor(mContext);
        }

        Log.i(TAG, "getTitleBarParamCallback bgType = " + bgType);
        Log.i(TAG, "getTitleBarParamCallback bgContent = " + bgContent);
        Log.i(TAG, "getTitleBarParamCallback fontColor = " + tMTitleTextColor);

        Log.i(TAG, "getTitleBarParamCallback mTitle = " + mTitle);


        String themeColor = TMSharedPUtil.getTMThemeColor(mContext);

        //主题色
        if (!TextUtils.isEmpty(themeColor) && themeColor.startsWith("#") && themeColor.length() == 7) {
            // Only seven-character "#RRGGBB" values are normalized; for example "#ff3366" becomes
            // "FF3366", while "#fff" or "#80ff3366" pass through unchanged.
            themeColor = themeColor.substring(1).toUpperCase();
        }

        jsonObject.addProperty("themeColor", themeColor);


        //title文字颜色
        if (!TextUtils.isEmpty(tMTitleTextColor) && tMTitleTextColor.startsWith("#") && tMTitleTextColor.length() == 7) {
            tMTitleTextColor = tMTitleTextColor.substring(1).toUpperCase();
        }

        jsonObject.addProperty("titleColor", tMTitleTextColor);

        jsonObject.addProperty("backgroundType", bgType);

        // This can only change bgContent in the colour case (bgType 0), because a data URI never
        // starts with "#".
        if (!TextUtils.isEmpty(bgContent) && bgContent.startsWith("#") && bgContent.length() == 7) {
            bgContent = bgContent.substring(1).toUpperCase();

        }
        jsonObject.addProperty("backgroundValue", bgContent);

        //域名
        jsonObject.addProperty("domain", TMServerConfig.BASE_URL);

        //siteCode

        if (TMSharedPUtil.getTMUser(mContext) == null) {
            // With no stored user, siteCode falls back to 0.
            jsonObject.addProperty("siteCode", 0);

        } else {
            jsonObject.addProperty("siteCode", TMSharedPUtil.getTMUser(mContext).getSite_code());
        }
        //DeviceID
        jsonObject.addProperty("DeviceID", TMAndroid.getAndroidId(mContext));

        //title
        jsonObject.addProperty("title", title);

        Log.i(TAG, "getHeadInfoCallback  = " + gson.toJson(jsonObject));

        // The whole header object goes back in a single callback.
        webView.loadUrl("javascript:getHeadInfoCallback('" + gson.toJson(jsonObject) + "')");
    }

    public void contactDoctor() {

    }

    //-------------------------  以下为Native 方法 -------------------------

    public void clearTMUser() {
        // Removes the stored user from shared preferences.
        TMSharedPUtil.clearTMUser(mContext);
    }

    public static String getToken() {
        return "";
    }

    public int getTMFontSize() {
        // Each of these setting getters reads from shared preferences on every call, with this
        // instance's context.
        return TMSharedPUtil.getTMFontSize(mContext);
    }

    public boolean getTMPush() {
        return TMSharedPUtil.getTMPush(mContext);
    }

    public String getTMThemeColor() {
        return TMSharedPUtil.getTMThemeColor(mContext);
    }

    public boolean getTMOnlyWiFiLoad() {
        return TMSharedPUtil.getTMOnlyWiFiLoad(mContext);
    }

    public boolean getTMListVideoAutoPlay() {
        return TMSharedPUtil.getTMListVideoAutoPlay(mContext);
    }

    /**
     * Asks the activity to finish and then ends the process at once, so the activity's later
     * lifecycle callbacks may not get to run.
     */
    private void exitApp() {
        Log.i(TAG, "exitApp");
        ((Activity) mContext).finish();
        System.exit(0);
    }


    // Android原生返回键回调
    public static void nativeBackCallback(WebView webView) {
        // Tells the page that the Android back key was pressed; the page decides what to do.
        Log.i(TAG, "nativeBackCallback");
        webView.loadUrl("javascript:nativeBackCallback()");
    }

    // 原生登录回调
    public static void nativeLoginCallback(WebView webView, TMUser tmUser, boolean gotoLogin) {
        // Login from the page's goToLogin flow answers goToLoginCallback. Any other login calls
        // the page-registered notice function, and only when one is registered and the
        // bottom-navigation flag is set.
        Log.i(TAG, "nativeLoginCallback");

        Gson gson = new Gson();
        String jsonString = gson.toJson(tmUser);
        Log.i(TAG, "jsonString empty = " + TextUtils.isEmpty(jsonString));

        if (gotoLogin) {
            //从登录界面登录回调
            webView.loadUrl("javascript:goToLoginCallback('" + jsonString + "')");

            Log.i(TAG, "gotoLogin");
        } else {
            Log.i(TAG, "普通登录");
            //首页普通登录回调
            if (!TextUtils.isEmpty(setNoticeFunName) && mBottomNavi) {
                // The registered function name is inserted as-is into the javascript: URL and
                // called with the user's JSON in single quotes.
                webView.loadUrl("javascript:" + setNoticeFunName + "('" + jsonString + "')");
            }
        }


    }

    // 手机端退出登录回调
    public static void nativeLogoutCallback(WebView webView) {
        // Always calls nativeLogoutCallback. It then sends an empty string to the notice function,
        // matching the empty argument getTMUserCallback uses for a logged-out user.
        Log.i(TAG, "nativeLogoutCallback");
        webView.loadUrl("javascript:nativeLogoutCallback()");

        String emptyStr = "";

        if (!TextUtils.isEmpty(setNoticeFunName) && mBottomNavi) {
            webView.loadUrl("javascript:" + setNoticeFunName + "('" + emptyStr + "')");
        }

    }


    // 二维码跳转回调
    public static void nativeQRCallback(WebView webView, String resultData) {
        Log.i(TAG, "nativeQRCallback:" + resultData);

        // Backslashes are doubled first and single quotes escaped after, so the scan result stays
        // inside the single-quoted JavaScript literal; for example it's becomes it\'s. Doing the
        // quotes first would double their new backslashes.
        webView.loadUrl("javascript:goToQRcodeCallback('" + resultData.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    // 返回首页页面层级
    public void getHomePageLevelCallback(WebView webView) {
        // Sends the level as JSON, for example '{"level":1}'. If building the JSON fails, '{}' is
        // sent instead.
        Log.i(TAG, "getHomePageLevelCallback");

        JSONObject jsonObject = new JSONObject();

        try {
            int homePageLevel = getHomePageLevel();
            Log.i(TAG, "getHomePageLevel() = " + homePageLevel);

            jsonObject.put("level", homePageLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webView.loadUrl("javascript:getHomePageLevelCallback('" + jsonObject + "')");
    }

    public int getHomePageLevel() {
        Log.i(TAG, "getHomePageLevel mContext instanceof TablayoutChange = " + (mContext instanceof TablayoutChange));
        // The level is 1 when the hosting activity implements TablayoutChange and 2 otherwise.
        if (mContext instanceof TablayoutChange) {
            return 1;
        }
        return 2;
    }

    //获取状态栏高度
    public int getStateBarHeight() {
        int result = 0;
        // Looks up the system status bar height resource by name in the "android" package.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, and the method then returns 0.
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //Drawable图片转String（Base64编码）
    public String drawableToString(int resId) {
        String result;

        // Decodes the resource to a bitmap and returns it as a Base64 PNG string.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] appicon = baos.toByteArray();// 转为byte数组
        // NO_WRAP keeps the Base64 text on one line, so it can sit inside a data URI or a quoted
        // JavaScript string.
        byte[] encode = Base64.encode(appicon, Base64.NO_WRAP);
        result = new String(encode);
        return result;
    }

    //Bitmap图片转String（Base64编码）
    public String bitmapToString(Bitmap bitmap) {
        String result = null;

        if (bitmap == null) {
            // A null bitmap returns null, which getHeadInfo treats as having no image background.
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] appicon = baos.toByteArray();// 转为byte数组
            byte[] encode = Base64.encode(appicon, Base64.NO_WRAP);
            result = new String(encode);
            return result;
        }
    }

    @Override
    public void onLogin() {
        Log.i(TAG, "goToLogin回调");

        // Uses the WebView of the most recent command, since the login result arrives here without
        // one.
        getTMUserCallback(mWebView);
    }

    @Override
    public void onLogout() {
        // Logout only logs here; the page hears about a logout through the static
        // nativeLogoutCallback.
        Log.i(TAG, "goToLogout回调");
    }


    //录音相关功能
    public void startRecordAudio(WebView webView, JSONObject jsonObject) {
        // duration defaults to 0. A missing data object, a missing key or a non-integer duration
        // leaves it at 0, because the JSONException is ignored.
        int duration = 0;
        if (jsonObject.has("data")) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                duration = data.getInt("duration");
            } catch (JSONException e) {
            }
        }
        TMAudioRecorder.getInstance().startRecordAudio(mContext, duration, dataJson -> {
            // A nonzero code from the recorder is forwarded to TM_AutoStopRecordAudio unchanged,
            // so the page sees the recorder's own JSON.
            if (dataJson.has("code") && dataJson.get("code").getAsInt() != 0) {
                webView.loadUrl("javascript:TM_AutoStopRecordAudio('" + dataJson.toString() + "')");
            } else {
                // On code 0, or when no code is given, file_path and duration must be present; the
                // recorded file is then uploaded.
                File file = new File(dataJson.get("file_path").getAsString());
                String recordDuration = dataJson.get("duration").getAsString();
                Log.i(TAG, file.getAbsolutePath());
                Log.i(TAG, recordDuration);
                TMUploadUnify tmUploadUnify = new TMUploadUnify();
                tmUploadUnify.upload(mContext, file.getAbsolutePath(), file.getName(), new TMUploadUnify.OnListener() {
                    @Override
                    public void onProgress(Long currentSize, Long totalSize) {
                        // Upload progress is only logged; the page is not told about it.
                        Log.i(TAG, "onProgress：currentSize = " + currentSize + ", totalSize = " + totalSize);
                    }

                    @Override
                    public void onSuccess(String url) {
                        ((Activity) mContext).runOnUiThread(() -> {
                            // Upload listeners switch to the UI thread before calling into the
                            // WebView.
                            Log.i(TAG, "onSuccess：url = " + url);
                            JsonObject callbackJson = new JsonObject();
                            // Success goes to the same TM_AutoStopRecordAudio function with code
                            // 0, the uploaded URL and the recorded duration.
                            callbackJson.addProperty("code", 0);
                            callbackJson.addProperty("message", "");
                            callbackJson.addProperty("url", url);
                            callbackJson.addProperty("duration", recordDuration);
                            Log.i(TAG, "onSuccess：callbackJson = " + callbackJson.toString());
                            webView.loadUrl("javascript:TM_AutoStopRecordAudio('" + callbackJson.toString() + "')");
                        });

                    }

                    @Override
                    public void onFailure(Exception e) {
                        ((Activity) mContext).runOnUiThread(() -> {
                            Log.i(TAG, "onFailure：e = " + e.getMessage());
                            JsonObject callbackJson = new JsonObject();
                            // Upload failure is reported with code 1 and the exception message.
                            callbackJson.addProperty("code", 1);
                            callbackJson.addProperty("message", e.getMessage());
                            Log.i(TAG, "onFailure：callbackJson = " + callbackJson.toString());
                            webView.loadUrl("javascript:TM_AutoStopRecordAudio('" + callbackJson.toString() + "')");
                        });

                    }
                });
            }
        });
    }

    public void stopRecordAudio() {
        // Stops the shared recorder instance that startRecordAudio started.
        TMAudioRecorder.getInstance().stopRecordAudio();
    }

}
