/*
 * Connects a web page in a WebView to native app features. excute parses the JSON message the page
 * sends, switches on its fcName on the UI thread, and runs the matching handler. Handlers reply by
 * loading "javascript:someCallback('<json>')" into the same WebView, so the page gets a JSON
 * string it must parse itself. Stored settings, user and token come from TMSharedPUtil, and
 * location lookups run on a new thread that posts the reply back to the UI thread. The Context
 * passed in must be an Activity, because many handlers cast it to finish it or to call
 * runOnUiThread.
 */
package com.example.pengpai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebBackForwardList;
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
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.Glide4Engine;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Function {
    //log tag
    private final static String TAG = "Function";
    //context
    @SuppressLint("StaticFieldLeak")
    private static Context sAppContext;
    /**
     * The Activity this bridge serves. exitApp, homeBackClicked, onBackPressed and every
     * runOnUiThread call cast it to Activity, so any other Context type fails with a
     * ClassCastException on those paths.
     */
    private Context mContext;
    /**
     * These sizes are static, so every constructor overwrites them for all instances.
     * getTitleBarParamCallback therefore reports the sizes of the most recently built Function as
     * "title,status", for example "48,20" by default.
     */
    private static int mTitleBarHeight = 48;
    private static int mStatusBarHeight = 20;

    /**
     * Shared Gson instance. It is used by the upload callbacks and by getHeadInfo, while several
     * other methods build their own local Gson.
     */
    private Gson gson = new Gson();
    /**
     * Request codes passed to the media picker's forResult. An image pick uses PICK_IMG and a
     * video pick uses PICK_IMG2, so the host activity can tell the two results apart.
     */
    private int PICK_IMG = 12131;
    private int PICK_IMG2 = 12132;

    /**
     * Holds the callbacks for the latest uploadFile message. The permission callback reads this
     * field rather than a local copy, and uploadFile also hands it to the host TMActivity through
     * setmUpload.
     */
    private TMActivity.Upload mUpload;
    public BaseFragment mFragment;
    /**
     * Static title shared by all instances. It is set outside this class and sent to the page as
     * homeTitle by getTitleBarParamCallback and as title by getHeadInfo; it is null until
     * something assigns it.
     */
    public static String mTitle;

    /**
     * constructor
     * @param context context
     * @param fragment fragment
     */
    Function(Context context, BaseFragment fragment){
        // Also keeps the application context in a static field, so the static getToken and
        // nativeLoginCallback can read stored data without an instance. This constructor resets
        // the shared bar sizes to 48 and 20.
        mContext = context;
        sAppContext = context.getApplicationContext();
        mFragment = fragment;
        mTitleBarHeight = 48;
        mStatusBarHeight = 20;
    }

    /**
     * Same as the two-argument constructor, but it stores caller-supplied bar sizes in the static
     * fields, which changes the headerHeight that every instance reports afterwards.
     */
    Function(Context context, BaseFragment fragment, int titleBarSize,int statusBarSize){
        mContext = context;
        sAppContext = context.getApplicationContext();
        mFragment = fragment;
        mTitleBarHeight = titleBarSize;
        mStatusBarHeight = statusBarSize;
    }

    /**
     * 原生回调js接口
     * @param answerData js 给原生的 json 字符串
     * @param webView webView
     */
    public void excute(String answerData, WebView webView) {
        //将json字符串转为json对象
        JsonObject jsonObject = new Gson().fromJson(answerData, JsonObject.class);
        //判断是否有这个fcName对应的方法
        if (jsonObject.has("fcName")) {

            ((Activity)mContext).runOnUiThread(()->{
                // The message is parsed on the calling thread, but the dispatch runs inside
                // runOnUiThread because handlers load URLs into the WebView and start activities.
                // A message without fcName is dropped with no log. Example:
                // {"fcName":"getTMToken"} reaches getTMTokenCallback, which loads
                // javascript:getTMTokenCallback('{"auth_token":"..."}'). dataJsonObj is null when
                // "data" is missing or is not an object.
                String fcName = jsonObject.get("fcName").getAsString();//获取原生方法名
                //获取 json 字符串中的data段json数据，没有时为 null
                JsonObject dataJsonObj = jsonObject.has("data") && jsonObject.get("data").isJsonObject()
                        ? jsonObject.get("data").getAsJsonObject() : null;
                // Names that match no case only produce an error log. The page gets no callback,
                // so it must not wait for one.
                switch (fcName) {
                    case "getTMUser"://获取用户参数
                        getTMUserCallback(webView);
                        break;
                    case "getTMToken"://获取 Token 参数
                        getTMTokenCallback(webView);
                        break;
                    case "goToLogin"://登录打开登录界面
                        goToLogin();
                        break;
                    case "goToShare"://分享
                        // Without a data object nothing is shared and no goToShareCallback is
                        // sent. A missing field defaults to "" and a missing type defaults to 0.
                        // For example, {"title":"a","type":2} shares with an empty url and content
                        // and uses the stored local logo as its thumbnail.
                        if (dataJsonObj != null) {
                            String title = "";
                            if (dataJsonObj.has("title")) {
                                title = dataJsonObj.get("title").getAsString();
                            }
                            String content = "";
                            if (dataJsonObj.has("content")) {
                                content = dataJsonObj.get("content").getAsString();
                            }
                            String url = "";
                            if (dataJsonObj.has("url")) {
                                url = dataJsonObj.get("url").getAsString();
                            }
                            String thumb = "";
                            if (dataJsonObj.has("thumb")) {
                                thumb = dataJsonObj.get("thumb").getAsString();
                            }
                            int type = 0;
                            if (dataJsonObj.has("type")) {
                                type = dataJsonObj.get("type").getAsInt();
                            }
                            goToShare(webView, title, content, url, thumb, type);
                        }
                        break;

                    case "exitApp"://结束 app
                        exitApp();
                        break;

                    case "homeBackClicked"://原生首页back
                        homeBackClicked(webView);
                        break;

                    case "getTitleBarParam"://获取头部信息
                        getTitleBarParamCallback(webView);
                        break;
                    case "getHomePageLevel"://获取hometab中 app 是几级
                        getHomePageLevelCallback(webView);
                        break;

                    case "changePageLevel":
                        if (dataJsonObj == null) {
                            Log.e(TAG, "changePageLevel jsonObject2 == null");
                            break;
                        }
                        // getAsString also accepts a numeric primitive, so both "level":2 and
                        // "level":"2" become 2. The "level" key must be present, because get
                        // returns null when it is absent.
                        int level = Integer.parseInt(dataJsonObj.get("level").getAsString());
                        mFragment.onWebPageLevelChanged(level);
                        break;

                    case "getLocation"://定位
                        getLocationCallback(webView);
                        break;

                    case "getTMLocationInfo":
                        getTMLocationInfo(webView);

                        break;

                    case "skipToDetailsPage"://跳转到指定界面

                        // dataJsonObj may be null here; skipToDetailsPage then opens the page
                        // without a load_url extra.
                        skipToDetailsPage(dataJsonObj);
                        break;
                    case "onBackPressed":
                        onBackPressed();
                        break;

                    case "goToNativeComponents":
                        // Unlike dataJsonObj, this casts "data" directly, so when present it must
                        // be a JSON object. goToNativeComponents further requires an androidInfo
                        // object inside it.
                        JsonObject data = (JsonObject) jsonObject.get("data");
                        if(data != null){
                            goToNativeComponents(data);
                        }

                        break;

                    case "uploadFile":
                        // The upload reads the same raw "data" object. If data is absent, the page
                        // gets no uploadFileCallback at all.
                        JsonObject uploadFileData = (JsonObject) jsonObject.get("data");
                        if(uploadFileData != null){

                            // Each upload outcome reports to uploadFileCallback: the result JSON
                            // merged with code 200 on success, code 201 on error, and code -999
                            // when the user cancels.
                            mUpload = new TMActivity.Upload() {
                                @Override
                                public void onError(String message) {

                                    TMLog.i(TAG, "uploadFile = "+message);

                                    JsonObject data = new JsonObject();
                                    data.addProperty("code",201);
                                    data.addProperty("message","上传失败");

                                    webView.loadUrl("javascript:uploadFileCallback('"+gson.toJson(data)+"')");
                                }

                                @Override
                                public void onSuccess(String result) {

                                    // result must be a JSON object string. code and message are
                                    // added to it and replace any keys with those names, so a
                                    // result of {"url":"x"} becomes
                                    // {"url":"x","code":200,"message":"上传成功"}.
                                    JsonObject data = gson.fromJson(result,JsonObject.class);
                                    data.addProperty("code",200);
                                    data.addProperty("message","上传成功");

                                    TMLog.i(TAG, "uploadFile = "+gson.toJson(data));
                                    webView.loadUrl("javascript:uploadFileCallback('"+gson.toJson(data)+"')");
                                }

                                @Override
                                public void onCancel() {

                                    TMLog.i(TAG, "uploadFile = onCancel");

                                    JsonObject data = new JsonObject();
                                    data.addProperty("code",-999);
                                    data.addProperty("message","取消上传");

                                    webView.loadUrl("javascript:uploadFileCallback('"+gson.toJson(data)+"')");
                                }
                            };

                            // If storage access is already granted, the picker opens at once.
                            // Otherwise storage is requested with request code 1207: a grant opens
                            // the picker, and a denial goes through onError, so the page receives
                            // code 201.
                            if (AndPermission.hasPermission(mContext, Permission.STORAGE)) {
                                this.uploadFile(uploadFileData, mUpload);
                            } else {

                                //申请存储权限
                                AndPermission.with(mContext)
                                        .requestCode(1207)
                                        .permission(Permission.STORAGE)
                                        .callback(new PermissionListener() {
                                            @Override
                                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                                Function.this.uploadFile(uploadFileData, mUpload);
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
                        // Passes the whole message rather than dataJsonObj, because
                        // startRecordAudio reads data.duration itself.
                        startRecordAudio(webView,jsonObject);
                        break;

                    case "stopRecordAudio":
                        stopRecordAudio();
                        break;

                    case "getHeadInfo":

                        getHeadInfo(webView);
                    break;

                    default:
                        Log.e(TAG, "unknown fcname = " + fcName);
                        break;
                }
            });

        }
    }

    /**
     * Reads the stored base configuration on every call; nothing is cached in this class.
     */
    public TMBaseConfig getTMBaseConfig() {
        return TMSharedPUtil.getTMBaseConfig(mContext);
    }
    /**
     * Returns the stored domain, or falls back to TMServerConfig.BASE_URL when no configuration
     * has been saved.
     */
    public String getDomain() {
        TMBaseConfig tmBaseConfig = getTMBaseConfig();
        return tmBaseConfig != null ? tmBaseConfig.getDomain() : TMServerConfig.BASE_URL;
    }

    /**
     * 接口 getTMUser
     * @param webView webView
     */
    public void getTMUserCallback(WebView webView) {
        // Serialises the stored user with Gson. When no user is stored, toJson(null) yields the
        // text null, so the page receives getTMUserCallback('null').
        Gson gson = new Gson();
        Log.i(TAG, "getTMUserCallback");
        TMUser user = TMSharedPUtil.getTMUser(mContext);//获取用户参数
        String jsonString = gson.toJson(user);
        Log.i(TAG, "jsonString = " + jsonString);
        webView.loadUrl("javascript:getTMUserCallback('" + jsonString + "')");//原生回调js
    }

    /**
     * clear user
     */
    public void clearTMUser() {
        TMSharedPUtil.clearTMUser(mContext);
    }

    /**
     * 接口 getTMTokenCallback
     * @param webView webView
     */
    public void getTMTokenCallback(WebView webView) {
        JsonObject jsonObject = new JsonObject();
        // getToken never returns null, so auth_token is at least the empty string.
        jsonObject.addProperty("auth_token", getToken());
        Log.i(TAG, "getTMTokenCallback");
        webView.loadUrl("javascript:getTMTokenCallback('" + jsonObject.toString() + "')");//原生回调js
        Log.i(TAG, "getTMTokenCallback1");

    }

    /**
     * Static so that static callbacks such as nativeLoginCallback can use it. It reads through
     * sAppContext, which is set only in a constructor, so a Function must have been built before
     * this is called. A missing token becomes "".
     */
    public static String getToken() {
        String token = TMSharedPUtil.getTMToken(sAppContext);
        if (token == null) {
            token = "";
        }
        return token;
    }

    /**
     * These getters are thin reads of stored preferences. Each delegates to TMSharedPUtil with the
     * instance context and adds no defaults of its own.
     */
    public int getTMFontSize() {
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
     * 跳转到登录页面
     */
    public void goToLogin() {
        Log.i(TAG, "goToLogin");
        // Uses an implicit intent whose action is built from the package name; for package
        // com.example.pengpai the action is com.example.pengpai.usercenter.login. An activity must
        // declare that action, or startActivity throws ActivityNotFoundException.
        String action = mContext.getPackageName() + ".usercenter.login";
        Intent intent = new Intent(action);
        mContext.startActivity(intent);
    }

    /**
     * 结束app
     */
    private void exitApp() {
        Log.i(TAG, "exitApp");
        ((Activity)mContext).finish();
        // finish closes the current screen first, then System.exit(0) ends the whole process,
        // including any other activities and threads.
        System.exit(0);
    }

    /**
     * 首页返回，记录历史记录条数后 finish
     */
    public void homeBackClicked(WebView webView) {
        Log.i(TAG, "homeBackClicked");
        //获取历史记录
        WebBackForwardList history = webView.copyBackForwardList();
        Log.i(TAG, "homeBackClicked history.getSize() = " + history.getSize());
        ((Activity)mContext).finish();
    }

    /**
     * Shares a link without a result listener, so unlike goToShare the page is never told the
     * outcome. The thumb is used as given, with no fallback to the local logo.
     */
    public void goToShareLink(String title, String description, String thumb, String url) {
        Log.i(TAG, "goToShareLink");
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(description);
        linkShare.setThumb(thumb);
        linkShare.setTitle(title);
        linkShare.setUrl(url);

        TMShareUtil.getInstance(mContext).shareLink(linkShare);


    }

    public void goToShareText() {

        // Shares a fixed content string with no title or URL, and takes no input from the page.
        TMTextShare linkShare = new TMTextShare();
        linkShare.setContent("描述");

        TMShareUtil.getInstance(mContext).shareText(linkShare);
    }


    /**
     * 原生 back调用
     * @param webView webview
     */
    public static void nativeBackCallback(WebView webView) {
        // Static helpers for native code that needs to notify the page directly: back, login and
        // logout events each call their matching JavaScript function.
        Log.i(TAG, "nativeBackCallback");
        webView.loadUrl("javascript:nativeBackCallback()");
    }

    /**
     * 原生 登录 回调
     * @param webView webview
     */
    public static void nativeLoginCallback(WebView webView) {
        Log.i(TAG, "nativeLoginCallback");
        JSONObject jsonObject = new JSONObject();
        try {
            // put only throws JSONException for invalid values, and getToken always yields a
            // string, so the catch does not run for this value.
            jsonObject.put("auth_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Concatenating the JSONObject calls its toString, giving for example
        // nativeLoginCallback('{"auth_token":"abc"}').
        webView.loadUrl("javascript:nativeLoginCallback('" + jsonObject + "')");
        Log.i(TAG, "getTMTokenCallback2");

    }

    /**
     * 原生 登录出 回调
     * @param webView webview
     */
    public static void nativeLogoutCallback(WebView webView) {
        Log.i(TAG, "nativeLogoutCallback");
        webView.loadUrl("javascript:nativeLogoutCallback()");
    }

    /**
     * 获取标题信息
     * @param webView webView
     */
    public void getTitleBarParamCallback(WebView webView) {
        Log.i(TAG, "getTitleBarParamCallback");
        JsonObject jsonObject = new JsonObject();

        String bgType;
        String bgContent;
        String fontColor;

        // A stored title bar bitmap, if any, is encoded as base64 PNG. When it exists, the
        // background is sent as an image data URI with bgType "img"; otherwise the theme colour is
        // sent with bgType "color". bitmapToString returns null when there is no bitmap, and
        // isEmpty treats that like an empty string.
        String tMTitleBarColor = bitmapToString(TMSharedPUtil.getTMTitleBarColor(mContext));
        fontColor = TMSharedPUtil.getTMTitleTextColor(mContext);//颜色

        if(!TextUtils.isEmpty(tMTitleBarColor)) {
            bgType = "img";
            bgContent = "data:image/png;base64,"+tMTitleBarColor;
        } else {
            bgType = "color";
            bgContent = TMSharedPUtil.getTMThemeColor(mContext);//背景色
        }
        Log.i(TAG, "getTitleBarParamCallback bgType = "+bgType);
        Log.i(TAG, "getTitleBarParamCallback bgContent = "+bgContent);
        Log.i(TAG, "getTitleBarParamCallback fontColor = "+fontColor);
        Log.i(TAG, "getTitleBarParamCallback mTitle = "+mTitle);


        jsonObject.addProperty("bgType", bgType);

        jsonObject.addProperty("bgContent", bgContent);
        jsonObject.addProperty("fontColor", fontColor);
        jsonObject.addProperty("homeTitle", mTitle);

        // Both sizes are sent joined by a comma, for example "48,20". The page has to split them
        // itself.
        jsonObject.addProperty("headerHeight", mTitleBarHeight+","+mStatusBarHeight);
        webView.loadUrl("javascript:getTitleBarParamCallback('" + jsonObject + "')");//调用回调
    }

    /**
     * 从Hometabs的 0，1，2，3页面点上去的都询问为第一级
     * @param webView webView
     */
    public void getHomePageLevelCallback(WebView webView) {
        Log.i(TAG, "getHomePageLevelCallback");
        JsonObject jsonObject = new JsonObject();
        // Returns 1 when the host is a TablayoutChange screen (a home tab) and 2 for any other
        // screen.
        int level = getHomePageLevel();//问题回答 1，2
        Log.i(TAG, "getHomePageLevel() = "+level);
        jsonObject.addProperty("level", level);
        webView.loadUrl("javascript:getHomePageLevelCallback('" + jsonObject + "')");
    }

    /**
     * 定位，回调
     * @param webView webView
     */
    public void getLocationCallback(WebView webView) {

        // The location lookup runs on a new thread, and the reply is posted back through
        // runOnUiThread because the WebView must be called on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "getLocationCallback");
                TMLocationInfo tMLocationInfo = TMLocationUtils.getLocation(mContext);
                JsonObject jsonObject = new JsonObject();
                // An error code of 0 means success: coordinates and address parts are sent. Any
                // other code sends result false together with that code. cityCode is turned into a
                // string by appending "".
                if(tMLocationInfo.getErrorCode() == 0) {
                    jsonObject.addProperty("result", true);
                    jsonObject.addProperty("longitude", tMLocationInfo.getLocation().getLongitude());
                    jsonObject.addProperty("latitude", tMLocationInfo.getLocation().getLatitude());
                    jsonObject.addProperty("province", tMLocationInfo.getAddressComponent().getProvince());
                    jsonObject.addProperty("city", tMLocationInfo.getAddressComponent().getCity());
                    jsonObject.addProperty("cityCode", tMLocationInfo.getCityCode()+"");
                    jsonObject.addProperty("district", tMLocationInfo.getAddressComponent().getDistrict());
                }else {
                    jsonObject.addProperty("result", false);
                    jsonObject.addProperty("errorCode", tMLocationInfo.getErrorCode());
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "getLocationCallback jsonObject = "+String.valueOf(jsonObject));
                        // 获取经纬度，我们需要判断返回的是否成功
                        webView.loadUrl("javascript:getLocationCallback('" + String.valueOf(jsonObject) + "')");
                    }
                });
            }
        }) .start();

    }

    /**
     * 判断返回是哪个Activity
     */
    public int getHomePageLevel() {
        Log.i(TAG, "getHomePageLevel mContext instanceof TablayoutChange = " + (mContext instanceof TablayoutChange));
        // Any Activity that is not a TablayoutChange counts as level 2.
        return mContext instanceof TablayoutChange ? 1 : 2;
    }

    /**
     * 获取状态栏高度
     * @return 状态栏高度，取不到时为 0
     */
    public int getStateBarHeight() {
            // Reads the platform's status_bar_height dimension resource. getIdentifier returns 0
            // when the resource does not exist, and the method then returns 0.
            int result = 0;
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }

            return result;

    }

    /**
     * drawableToString
     * @param resId
     * @return
     */
    public String  drawableToString(int resId){
        // PNG is lossless, so the quality value 100 does not change the output. NO_WRAP keeps the
        // base64 text on one line, which lets it sit inside a single-quoted JavaScript string in a
        // loadUrl call.
        Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(),resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = Base64.encode(baos.toByteArray(),Base64.NO_WRAP);

        return new String(bytes);
    }

    /**
     * Returns null for a null bitmap; otherwise encodes it the same way as drawableToString, as
     * one-line base64 PNG.
     */
    public String bitmapToString(Bitmap bitmap){
        String result=null;
        if(bitmap == null){
            result = null;
        }else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = Base64.encode(baos.toByteArray(),Base64.NO_WRAP);
            result= new String(bytes);
        }
        return result;
    }

    /**
     * 结束当前界面
     */
    public void onBackPressed() {
        ((Activity)mContext).finish();
    }

    /**
     * 获取当前位置和地区
     * @param webView webView
     */
    public void getTMLocationInfo(WebView webView) {
        // Counts a lookup as failed when there is no location or the latitude is exactly 0.0, and
        // reports it under the key errorInfo (getLocationCallback uses errorCode). On success,
        // province, city, district, citycode, adcode and address are added only when they are
        // non-empty, so the page must treat each of them as optional.
        new Thread(() -> {
            Gson gson = new Gson();
            TMLocationInfo location = TMLocationUtils.getLocation(mContext);
            JsonObject jsonObject = new JsonObject();
            if(location.getLocation() == null || location.getLocation().getLatitude() == 0d) {
                jsonObject.addProperty("result", false);
                jsonObject.addProperty("errorInfo", location.getErrorCode());
            } else {
                jsonObject.addProperty("result", true);
                jsonObject.addProperty("longitude", location.getLocation().getLongitude());
                jsonObject.addProperty("latitude", location.getLocation().getLatitude());
                if(!TextUtils.isEmpty(location.getAddressComponent().getProvince())) {
                    jsonObject .addProperty("province", location.getAddressComponent().getProvince());
                }
                if(!TextUtils.isEmpty(location.getAddressComponent().getCity())) {
                    jsonObject .addProperty("city", location.getAddressComponent().getCity());
                }
                if(!TextUtils.isEmpty(location.getAddressComponent().getDistrict())) {
                    jsonObject .addProperty("district", location.getAddressComponent().getDistrict());
                }
                // The location object is cast to AMapLocation to read the city code, area code and
                // address, so the lookup must return that type whenever it has a non-null
                // location.
                AMapLocation aMapLocation = (AMapLocation) location.getLocation();;
                if(!TextUtils.isEmpty(aMapLocation.getCityCode())) {
                    jsonObject .addProperty("citycode", aMapLocation.getCityCode());
                }
                if(!TextUtils.isEmpty(aMapLocation.getAdCode())) {
                    jsonObject .addProperty("adcode", aMapLocation.getAdCode());
                }
                if(!TextUtils.isEmpty(aMapLocation.getAddress())) {
                    jsonObject .addProperty("address", aMapLocation.getAddress());
                }
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getTMLocationInfoCallback: "+gson.toJson(jsonObject));
                    // 获取经纬度，我们需要判断返回的是否成功
                    webView.loadUrl("javascript:getTMLocationInfoCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        }).start();
    }

    /**
     * 跳转其他界面
     * @param dataJsonObject 已经取好了data里面的值
     */
    public void skipToDetailsPage(JsonObject dataJsonObject) {
        // Opens WebInvokeActivity and passes the page's url as load_url. With null data or no url,
        // the activity starts with an empty bundle.
        Intent intent = new Intent(mContext, WebInvokeActivity.class);
        Bundle bundle = new Bundle();
        if(dataJsonObject != null) {
            if(dataJsonObject.has("url")) {
                bundle.putString("load_url", dataJsonObject.get("url").getAsString());
            }
        }
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    //分享接口
    private void goToShare(WebView mWebView, String title, String content, String url, String thumb, int type) {
        // type selects the share route: 0 calls shareLink, 1 calls shareQQOnlyLink and 2 calls
        // shareWechatOnlyLink. Any other value shares nothing and sends no callback. Every outcome
        // reports goToShareCallback with code 200, 500 or -999 and echoes the type, for example
        // {"code":500,"type":1}.
        Gson gson = new Gson();
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setTitle(title);
        tmLinkShare.setDescription(content);
        tmLinkShare.setUrl(url);
        if(!TextUtils.isEmpty(thumb)) {
            tmLinkShare.setThumb(thumb);
        }else {
            // With no thumb from the page, the path stored under "local_logo" is used instead; it
            // is "" if nothing was ever saved there.
            SharedPreferences sp = mContext.getSharedPreferences("local_logo", Context.MODE_PRIVATE);
            String path = sp.getString("local_logo", "");
            tmLinkShare.setThumb(path);
        }
        if(type == 0) {
            TMShareUtil.getInstance(mContext).shareLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", 0);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", 0);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", 0);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        }else if(type == 2) {
            TMShareUtil.getInstance(mContext).shareWechatOnlyLink(tmLinkShare, null, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", 2);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", 2);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", 2);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        }else if(type == 1) {
            TMShareUtil.getInstance(mContext).shareQQOnlyLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 200);
                    jsonObject.addProperty("type", 1);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 500);
                    jsonObject.addProperty("type", 1);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -999);
                    jsonObject.addProperty("type", 1);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(jsonObject) + "')");
                }
            });
        }
    }

    /**
     * goToNativeComponents
     * @param data1
     */
    private void goToNativeComponents(JsonObject data1) {
        //data.androidInfo.src ,data.androidInfo.paramStr
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        // data must contain an androidInfo object with a string src. A src containing "Activity"
        // is treated as a class name and launched by reflection. For example, a src of
        // com.x.DetailActivity with paramStr {"id":"12"} starts that class with the int extra
        // id=12. If the class is missing or is not an Activity, the method returns without any
        // callback.
        JsonObject data = (JsonObject) data1.get("androidInfo");

        String loadUrl = data.get("src").getAsString();
        if(loadUrl.contains("Activity")) {
            //start native
            Class clazz = null;
            try {
                clazz = Class.forName(loadUrl);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if(clazz == null || !Activity.class.isAssignableFrom(clazz)) {
                return;
            }
            Intent intent = new Intent(mContext, clazz);
            JsonObject paramJS = gson.fromJson(data.get("paramStr").getAsString(), JsonObject.class);
            bundle.putInt("id", Integer.parseInt(paramJS.get("id").getAsString()));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            return;
        }
        // Any other src opens the activity registered for the action <package>.find.normal.
        // model_name is always sent as "".
        String action = mContext.getPackageName() + ".find" + ".normal";
        Intent intent = new Intent(action);
        bundle.putString("model_name", "");
        // native false means web content. It is sent with type 2, and a relative src gets
        // TMServerConfig.BASE_URL in front of it, so "/a/1.html" becomes BASE_URL + "/a/1.html".
        // paramStr is passed on unchanged when it is not JSON null. native must be present in
        // androidInfo.
        if (!data.get("native").getAsBoolean()) {
            bundle.putInt("type", 2);
            if(!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
                bundle.putString("url", TMServerConfig.BASE_URL + loadUrl);
            }else {
                bundle.putString("url", loadUrl);
            }
            if (data.has("paramStr") && !data.get("paramStr").isJsonNull()) {
                bundle.putString("param",data.get("paramStr").getAsString());
            }
        }else {
            // native true means an in-app screen. It is sent with type 1, src is sent as the url,
            // and paramStr is parsed, possibly adjusted, and sent again as param.
            bundle.putInt("type", 1);
            bundle.putString("url", loadUrl);

            // paramStr is skipped when it is empty or is the literal text "null", so only real
            // JSON text is parsed below.
            if(data.has("paramStr") && !TextUtils.isEmpty(data.get("paramStr").getAsString()) && !"null".equals(data.get("paramStr").getAsString())) {
                JsonObject paramJS = gson.fromJson(data.get("paramStr").getAsString(), JsonObject.class);
                // For TiDetailFragment, the params gain tmHideNavgation 1 and a copy of id under
                // paramStr. The id is also sent as its own paramStr extra, so the target can read
                // it either way.
                if (loadUrl.contains("TiDetailFragment")) {
                    paramJS.addProperty("tmHideNavgation", 1);
                    paramJS.addProperty("paramStr", paramJS.get("id").getAsString());
                    bundle.putString("paramStr", paramJS.get("id").getAsString());
                }
                // For NewsMainFragment, tmHideNavgation 1 is added. paramJS is created fresh if
                // parsing gave null.
                if(loadUrl.contains("tm_news.view.index.NewsMainFragment")) {                    if(paramJS==null){
                        paramJS= new JsonObject();
                    }
                    paramJS.addProperty("tmHideNavgation", 1);
                }
                // param is always the re-serialised JSON, so the additions above reach the target
                // screen.
                bundle.putString("param", gson.toJson(paramJS));
            }

        }

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    //选择图片或视频上传
    private void uploadFile(JsonObject uploadFileData, TMActivity.Upload mUpload) {

        // type 0 picks images and type 1 picks short videos; any other value opens no picker and
        // sends no callback. maxCount defaults to 1.
        int mType = 0;
        if(uploadFileData.has("type")) {//type 0：图片 1：短视频
            mType = uploadFileData.get("type").getAsInt();
        }

        int maxSelectable = 1;
        if(uploadFileData.has("maxCount")) {
            maxSelectable = uploadFileData.get("maxCount").getAsInt();
        }

        // The upload callbacks are handed to the host only when it is a TMActivity; otherwise the
        // picker still opens but nothing here receives its result.
        if(mFragment.getActivity() instanceof TMActivity) {
            ((TMActivity) mFragment.getActivity()).setmUpload(mUpload);
        }
        if(mType == 0) {
            // Inside this branch mType is 0, so the conditionals pick images and PICK_IMG. Camera
            // capture is enabled, saving through a FileProvider with the authority
            // <package>.provider, which the app must declare.
            Matisse.from(mFragment.getActivity())
                    .choose(mType == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(maxSelectable)
                    .showSingleMediaType(true)
                    .capture(mType == 0)
                    .captureStrategy(new CaptureStrategy(true, mFragment.getActivity().getPackageName()+ ".provider"))
                    .thumbnailScale(0.85f)
                    .imageEngine(new Glide4Engine())
                    .forResult(mType == 0 ? PICK_IMG : PICK_IMG2);
        }else if(mType == 1) {
            // The video branch has no camera capture and always uses PICK_IMG2.
            Matisse.from(mFragment.getActivity())
                    .choose(mType == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(maxSelectable)
                    .showSingleMediaType(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(new Glide4Engine())
                    .forResult(mType == 0 ? PICK_IMG : PICK_IMG2);
        }
    }

    //开始录音操作
    public void startRecordAudio(WebView webView, JsonObject jsonObject) {
        // duration stays 0 when the message has no data. When data exists, it must contain
        // duration.
        int duration = 0;
        if(jsonObject.has("data")) {
            duration = jsonObject.get("data").getAsJsonObject().get("duration").getAsInt();
        }
        TMAudioRecorder.getInstance().startRecordAudio(mContext, duration,(dataJson) -> {
            // A recorder reply with a non-zero code is forwarded to the page unchanged. Otherwise
            // the recorded file is uploaded, and the page then gets code 0 with url and duration,
            // or code 1 with the exception message.
            if(dataJson.has("code") && dataJson.get("code").getAsInt() != 0) {
                webView.loadUrl("javascript:TM_AutoStopRecordAudio('" + dataJson.toString() + "')");
                return;
            }
            // On success the recorder must supply file_path and duration. The duration is passed
            // back to the page as a string.
            File file = new File(dataJson.get("file_path").getAsString());
            String recordDuration = dataJson.get("duration").getAsString();
            Log.i(TAG, file.getAbsolutePath());
            Log.i(TAG, recordDuration);
            TMUploadUnify tmUploadUnify = new TMUploadUnify();
            tmUploadUnify.upload(mContext, file.getAbsolutePath(), file.getName(), new TMUploadUnify.OnListener() {
                @Override
                public void onProgress(Long currentSize, Long totalSize) {
                    Log.i(TAG, "onProgress：currentSize = "+currentSize+", totalSize = " + totalSize);
                }

                @Override
                public void onSuccess(String url) {
                    ((Activity)mContext).runOnUiThread(()->{
                        Log.i(TAG, "onSuccess：url = "+url);

                        JsonObject callbackJson = new JsonObject();
                        callbackJson.addProperty("code", 0);
                        callbackJson.addProperty("message", "");
                        callbackJson.addProperty("url", url);
                        callbackJson.addProperty("duration", recordDuration);
                        Log.i(TAG, "onSuccess：callbackJson = "+callbackJson.toString());
                        webView.loadUrl("javascript:TM_AutoStopRecordAudio('" + callbackJson.toString() + "')");
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    ((Activity)mContext).runOnUiThread(()->{

                        Log.i(TAG, "onFailure：e = "+e.getMessage());

                        JsonObject callbackJson = new JsonObject();
                        callbackJson.addProperty("code", 1);
                        callbackJson.addProperty("message", e.getMessage());
                        Log.i(TAG, "onFailure：callbackJson = "+callbackJson.toString());
                        webView.loadUrl("javascript:TM_AutoStopRecordAudio('" + callbackJson.toString() + "')");

                    });
                }
            });
        });
    }

    //结束录音操作
    public void  stopRecordAudio(){
        // Ends the current recording. The result arrives through the listener given in
        // startRecordAudio, not from this call.
        TMAudioRecorder. getInstance().stopRecordAudio();
    }

    /**
     * 获取标题信息
     * @param webView webView
     */
    public void getHeadInfo(WebView webView) {
        // Sends the same header data as getTitleBarParamCallback in a different shape: a numeric
        // backgroundType (1 for an image, 0 for a colour), plus theme colour, site code, device ID
        // and domain.
        Log.i(TAG, "getHeadInfoCallback");
        JsonObject jsonObject = new JsonObject();

        int bgType;
        String bgContent;
        String fontColor;

        String tMTitleBarColor = bitmapToString(TMSharedPUtil.getTMTitleBarColor(mContext));

        List<String> mList = new ArrayList<>();
        mList.add("1111");
        mList.add("1111");
        mList.remove(0);

        fontColor = TMSharedPUtil.getTMTitleTextColor(mContext);//颜色

        if(!TextUtils.isEmpty(tMTitleBarColor)) {
            bgType = 1;
            bgContent = "data:image/png;base64,"+tMTitleBarColor;
        } else {
            bgType = 0;
            bgContent = TMSharedPUtil.getTMThemeColor(mContext);//背景色
        }
        Log.i(TAG, "getTitleBarParamCallback bgType = "+bgType);
        Log.i(TAG, "getTitleBarParamCallback bgContent = "+bgContent);
        Log.i(TAG, "getTitleBarParamCallback fontColor = "+fontColor);
        Log.i(TAG, "getTitleBarParamCallback mTitle = "+mTitle);

        String themeColor = TMSharedPUtil.getTMThemeColor(mContext);
        // Only colours in the form "#rrggbb" are normalised: "#ff6600" becomes "FF6600". Other
        // forms, such as an 8-digit colour or an empty value, pass through unchanged.
        if(!TextUtils.isEmpty(themeColor) && themeColor.startsWith("#") && themeColor.length() == 7){
            themeColor = themeColor.substring(1).toUpperCase();
        }
        jsonObject.addProperty("themeColor", themeColor);
        if(!TextUtils.isEmpty(fontColor) && fontColor.startsWith("#") && fontColor.length() == 7){
            fontColor = fontColor.substring(1).toUpperCase();
        }
        jsonObject.addProperty("titleColor", fontColor);
        jsonObject.addProperty("backgroundType", bgType);
        // When the background is an image, bgContent starts with "data:", so it is never stripped
        // here.
        if(!TextUtils.isEmpty(bgContent) && bgContent.startsWith("#") && bgContent.length() == 7){
            bgContent = bgContent.substring(1).toUpperCase();
        }
        jsonObject.addProperty("backgroundValue", bgContent);
        // domain is always TMServerConfig.BASE_URL, not the stored value that getDomain would
        // return.
        jsonObject.addProperty("domain", TMServerConfig.BASE_URL);

        // With no stored user, siteCode is 0.
        if(TMSharedPUtil.getTMUser(mContext) ==null){
            jsonObject.addProperty("siteCode", 0);
        }else {
            jsonObject.addProperty("siteCode", TMSharedPUtil.getTMUser(mContext).getSite_code());
        }
        jsonObject.addProperty("DeviceID", TMAndroid.getAndroidId(mContext));
        jsonObject.addProperty("title", mTitle);
        Log.i(TAG, "getHeadInfoCallback  = "+gson.toJson(jsonObject));
        webView.loadUrl("javascript:getHeadInfoCallback('" + gson.toJson(jsonObject) + "')");
    }


}
