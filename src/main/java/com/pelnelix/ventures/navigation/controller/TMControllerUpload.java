/*
 * Bridges a Cordova web page to native features: execute maps each action name to code that opens
 * activities, returns stored user or config JSON, starts share or payment flows, or relays
 * messages over EventBus. Each call's CallbackContext is kept in pendingCallbacks under its action
 * name, so a TMCallBackMessageEvent posted later by native code can answer the page through
 * receiveMessage. Share and payment actions answer through their own listeners instead, and
 * payment UI is built on the UI thread. The plugin registers with EventBus in initialize and
 * unregisters in onDestroy, so receiveMessage gets events only between those two calls.
 */
package com.pelnelix.ventures.navigation.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMPayUtil;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.event.TMSendMessageEvent;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class TMControllerUpload extends CordovaPlugin {

    /**
     * Holds the context of the most recent execute call, whatever its action; every call
     * overwrites it.
     */
    private CallbackContext callbackContext;
    /**
     * Maps a Cordova action name to the context of its latest call, so a second call with the same
     * action replaces the first. No shown code removes entries. ConcurrentHashMap lets execute and
     * the main-thread receiveMessage use it without extra locking.
     */
    private final ConcurrentHashMap<String, CallbackContext> pendingCallbacks = new ConcurrentHashMap<>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated initialize from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Stored before dispatch, so unknown actions get an entry too. A native reply for
        // "sendMessage" reaches the page only if its TMCallBackMessageEvent carries the action
        // "sendMessage".
        pendingCallbacks.put(action, callbackContext);

        //后台与前台通信
        if (action.equals("sendMessage")) {
            // data[0] becomes the event's action and data[1] its payload. The method returns true
            // without answering and leaves the reply to receiveMessage.
            String action_type = data.getString(0);
            String message = data.getString(1);
            sendMessage(action_type, message);
            return true;
        }

        if (action.equals("interceptTouchEvent")) {
            // The raw JSON string is forwarded unparsed inside a TMInterceptTouchEvent, and no
            // result is sent back here.
            String dataJson = data.getString(0);
            interceptTouchEvent(dataJson);
            return true;
        }
        //打开原生界面
        if(action.equals("openNativeInterface")){
            String interfaceName = data.getString(0);
            String argument = data.getString(1);
            if (!TextUtils.isEmpty(interfaceName)){
                try {
                    // interfaceName must be a fully qualified class name. An unknown one throws
                    // ClassNotFoundException, which is only printed; the call still returns true
                    // and sends no callback.
                    Intent intent = new Intent(cordova.getActivity(),Class.forName(interfaceName));
                    if (!TextUtils.isEmpty(argument)){
                        Bundle bundle = new Bundle();
                        bundle.putString("multi_window_arguments", argument);
                        intent.putExtras(bundle);
                    }
                    // resolveActivity returns null when no manifest entry matches, so
                    // startActivity is skipped instead of throwing ActivityNotFoundException.
                    if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                        cordova.getActivity().startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        //打开H5界面
        if(action.equals("openHtmlInterface")){
            // Expects three strings: the URL, the config XML and an optional argument. An empty
            // URL opens nothing. config_xml is stored even when it is empty, but the argument is
            // stored only when it is not.
            String loadUrl = data.getString(0);
            String configXml = data.getString(1);
            String argument = data.getString(2);
            if (!TextUtils.isEmpty(loadUrl)){
                Intent intent = new Intent(cordova.getActivity(), TMWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_url", loadUrl);
                bundle.putString("config_xml", configXml);
                if (!TextUtils.isEmpty(argument)){
                    bundle.putString("multi_window_arguments", argument);
                }
                intent.putExtras(bundle);
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            }
            return true;
        }

        //获取用户信息
        if(action.equals("getUser")){
            // An empty string means no user is stored, and the error callback then receives that
            // same empty string.
            String userJson = getTMUser();
            if (!TextUtils.isEmpty(userJson))
            {
                callbackContext.success(userJson);
            }
            else
            {
                callbackContext.error(userJson);
            }
            return true;
        }

        //获取BaseConfig信息
        if(action.equals("getBaseConfig")){
            // The string is empty when no base config is stored, and the page then gets an error
            // carrying that empty string.
            String baseConfigJson = getTMBaseConfig();
            if (!TextUtils.isEmpty(baseConfigJson))
            {
                callbackContext.success(baseConfigJson);
            }
            else
            {
                callbackContext.error(baseConfigJson);
            }
            return true;
        }


        //用户中心界面
        if (action.equals("openLoginInterface")){
            // The action string is this app's package name plus ".usercenter.login", so the intent
            // resolves to whichever activity declares that action in its intent filter.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");

            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null)
            {
                cordova.getActivity().startActivity(intent);
            }
            return true;
        }

        if (action.equals("openUCMainInterface")){
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");

            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null)
            {
                cordova.getActivity().startActivity(intent);
            }
            return true;
        }

        if (action.equals("openBindingMobileInterface")){
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");

            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null)
            {
                cordova.getActivity().startActivity(intent);
            }
            return true;
        }

        if (action.equals("openCommonInterface")){
            String data_json = data.getString(0);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data_json, JsonObject.class);
            // The argument is a JSON object whose string field "message" picks one of three
            // user-center screens. Any other value opens nothing, but the call still returns true.
            String type = jsonObject.get("message").getAsString();
            if (type.equals("UcCenter"))
            {
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null)
                {
                    cordova.getActivity().startActivity(intent);
                }
            }
            else if (type.equals("UcLogin"))
            {
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null)
                {
                    cordova.getActivity().startActivity(intent);
                }
            }
            else if (type.equals("UcBindingMobile"))
            {
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null)
                {
                    cordova.getActivity().startActivity(intent);
                }
            }
            return true;
        }

        //链接分享
        if (action.equals("shareUrl")) {
            shareUrl(data, callbackContext);
            return true;
        }

        //微信链接单独分享
        if (action.equals("shareOnlyWechat")) {
            shareOnlyWechat(data, callbackContext);
            return true;
        }

        //文本分享
        if (action.equals("shareText")) {
            shareText(data, callbackContext);
            return true;
        }

        //打开支付弹窗
        if (action.equals("showPayDialog")) {
            String cost = data.getString(0);
            // Float.valueOf throws NumberFormatException for a non-numeric cost such as "abc".
            // That exception is unchecked and propagates out of execute.
            float f_cost = Float.valueOf(cost);
            showPayDialog(callbackContext, f_cost);
            return true;
        }

        //跳转到支付界面
        if (action.equals("gotoPay")) {
            // data[0] must be an integer pay type, and data[1] is passed to TMPayUtil unchanged.
            int pay_type = data.getInt(0);
            String message = data.getString(1);
            gotoPay(callbackContext, pay_type, message);
            return true;
        }

        //获取今日行走步数
        if (action.equals("getToDayStepCount")){
            // When step counting is unsupported the page gets the error code "120"; otherwise it
            // gets the count from BottomNavigationActivity.
            if (!BottomNavigationActivity.isSupportStepCount()){
                callbackContext.error("120");
            }
            else {
                callbackContext.success(BottomNavigationActivity.getTodayCount());
                Log.i("getToDayStepCount","今日步数: " + BottomNavigationActivity.getTodayCount());
            }
            return true;
        }

        //获取录制图片视频
        if (action.equals("getImageOrVideo")){
            getImageOrVideo(data,callbackContext);
            return true;
        }
        // Returning false tells Cordova that the action is not handled.
        return false;
    }

    private void getImageOrVideo(JSONArray data, CallbackContext callbackContext) {

    }

    /**
     * 后台发送消息
     */
    private void sendMessage(String action, String json) {
        // Every subscriber of TMSendMessageEvent receives this, and any native reply comes back
        // later as a TMCallBackMessageEvent.
        TMSendMessageEvent tmMessageEvent = new TMSendMessageEvent();
        tmMessageEvent.action = action;
        tmMessageEvent.message = json;

        EventBus.getDefault().post(tmMessageEvent);
    }

    private void interceptTouchEvent(String dataJson) {
        TMInterceptTouchEvent tmInterceptTouchEvent = new TMInterceptTouchEvent();
        tmInterceptTouchEvent.data = dataJson;
        EventBus.getDefault().post(tmInterceptTouchEvent);
    }

    /**
     * MAIN delivers the event on the Android main thread, whichever thread posted it. The event's
     * action picks the pending context, and an event with no match is dropped. A result of 0 is
     * success: an empty message gives a no-argument success, and any other message is passed as a
     * string. Any nonzero result, such as -1, becomes an error carrying the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(TMCallBackMessageEvent tmCallBackMessageEvent) {
        CallbackContext pending = pendingCallbacks.get(tmCallBackMessageEvent.action);
        if (pending != null) {
            if (tmCallBackMessageEvent.result == 0) {
                if (TextUtils.isEmpty(tmCallBackMessageEvent.message)){
                    pending.success();
                }
                else {
                    pending.success(tmCallBackMessageEvent.message);
                }
            } else {
                pending.error(tmCallBackMessageEvent.message);
            }
        }
    }

    /**
     * 获取用户信息
     */
    public String getTMUser() {
        // Returns the Gson JSON of the user saved by TMSharedPUtil, or an empty string when none
        // is saved.
        String uerInfoJson = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(cordova.getContext());
        if (tmUser != null) {
            Gson gson = new Gson();
            uerInfoJson = gson.toJson(tmUser);
        }
        return uerInfoJson;
    }

    /**
     * 返回用户信息的JSON
     */
    public String getToDayStepCount() {
        // Produces the same stored-user JSON as getTMUser, or an empty string. execute's
        // step-count action does not call it.
        String uerInfoJson = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(cordova.getContext());
        if (tmUser != null) {
            Gson gson = new Gson();
            uerInfoJson = gson.toJson(tmUser);
        }
        return uerInfoJson;
    }

    /**
     * 获取BaseConfig信息
     */
    public String getTMBaseConfig() {
        // An empty string is returned when no base config is stored. Otherwise each field is read
        // afresh from TMSharedPUtil.
        String appConfigJson = "";
        JsonObject jsonObject = new JsonObject();
        if (TMSharedPUtil.getTMBaseConfig(cordova.getContext()) == null)
        {

        }
        else
        {
            jsonObject.addProperty("domain", TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getDomain());
            jsonObject.addProperty("siteCode", TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getSiteCode());
            jsonObject.addProperty("themeColor", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
            jsonObject.addProperty("titleColor", TMSharedPUtil.getTMTitleTextColor(cordova.getContext()));
            // backgroundType is always 0, and backgroundValue takes the same theme color as
            // themeColor.
            jsonObject.addProperty("backgroundType", 0);
            jsonObject.addProperty("backgroundValue", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
            // The uuid comes from getUuid, which may use phone-state APIs or shared preferences on
            // each call.
            jsonObject.addProperty("uuid", getUuid());

            appConfigJson = jsonObject.toString();
        }
        return appConfigJson;
    }

    /**
     * 分享链接
     */
    public void shareUrl(JSONArray dataJson, final CallbackContext callbackContext) throws JSONException {
        // The indexes are fixed: 0 description, 1 thumbnail, 2 title, 3 URL. A missing index
        // throws JSONException out of execute.
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setDescription(dataJson.getString(0));
        tmLinkShare.setThumb(dataJson.getString(1));
        tmLinkShare.setTitle(dataJson.getString(2));
        tmLinkShare.setUrl(dataJson.getString(3));

        // The page hears back when the share ends: success carries the chosen platform's name,
        // error sends "error" and cancel sends "cancel".
        TMShareUtil.getInstance(cordova.getContext()).shareLink(tmLinkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                callbackContext.success(platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                callbackContext.error("error");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callbackContext.error("cancel");
            }
        });
    }

    /**
     * 微信分享链接单独显示
     */
    public void shareOnlyWechat(JSONArray dataJson, final CallbackContext callbackContext) throws JSONException {
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setDescription(dataJson.getString(0));
        tmLinkShare.setThumb(dataJson.getString(1));
        tmLinkShare.setTitle(dataJson.getString(2));
        tmLinkShare.setUrl(dataJson.getString(3));

        // The hide list is passed empty, so no platform is named for hiding.
        List<String> hideShareList = new ArrayList<>();
        TMShareUtil.getInstance(cordova.getContext()).shareWechatOnlyLink(tmLinkShare, hideShareList, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                callbackContext.success(platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                callbackContext.error("error");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callbackContext.error("cancel");
            }
        });
    }

    /**
     * 分享文本
     */
    public void shareText(JSONArray dataJson, final CallbackContext callbackContext) throws JSONException {
        // Only data[0] is read, as the text content. Both error and cancel reply with an empty
        // string.
        TMTextShare tmLinkShare = new TMTextShare();
        tmLinkShare.setContent(dataJson.getString(0));

        TMShareUtil.getInstance(cordova.getContext()).shareText(tmLinkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                callbackContext.success(platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                callbackContext.error("");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callbackContext.error("");
            }
        });
    }

    /**
     * 打开支付弹窗
     */
    public void showPayDialog(final CallbackContext callbackContext, final float cost) {
        // Cordova calls execute off the UI thread, so the dialog is shown through runOnUiThread. A
        // negative payType from the dialog is reported as "cancel". Zero or above is returned as
        // the selected type, for example 1 gives success(1).
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.showPayDialog(cordova.getActivity(), cost, new TMPayUtil.PayTypeSelect() {
                    @Override
                    public void selectPayType(int payType) {
                        if (payType < 0) {
                            callbackContext.error("cancel");
                        } else {
                            callbackContext.success(payType);
                        }
                    }
                });
            }
        });
    }

    /**
     * 支付
     */
    public void gotoPay(final CallbackContext callbackContext, final int type, final String info) {
        // Runs on the UI thread like showPayDialog. The three PayResult outcomes map to a success
        // with no value, "failed" and "cancel".
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.gotoPay(cordova.getActivity(), type, info, new TMPayUtil.PayResult() {
                    @Override
                    public void paySuccess() {
                        callbackContext.success();
                    }

                    @Override
                    public void payFailed() {
                        callbackContext.error("failed");
                    }

                    @Override
                    public void payCancel() {
                        callbackContext.error("cancel");
                    }
                });
            }
        });
    }

    /**
     * Builds a repeatable ID. The high 64 bits are the hash of ANDROID_ID, and the low 64 bits
     * pack the device ID hash above the SIM serial hash.
     */
    private String getUuid() {
        String getuid;
        try {
            String id;
            String serial;
            // Without READ_PHONE_STATE both IDs stay empty strings, so the UUID varies only with
            // ANDROID_ID.
            if (ActivityCompat.checkSelfPermission(cordova.getActivity().getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                final TelephonyManager tm = (TelephonyManager) cordova.getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Concatenating with "" turns a null result into the text "null", so the later
                    // hashCode call does not throw.
                    id = "" + tm.getDeviceId();
                    serial = "" + tm.getSimSerialNumber();
                } else {
                    id = "";
                    serial = "";
                }
            } else {
                id = "";
                serial = "";
            }
            String android_id = "" + Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            // For example, a device ID hash of 0x12 and a serial hash of 0x34 give low bits
            // 0x0000001200000034.
            UUID deviceUuid = new UUID(android_id.hashCode(), ((long) id.hashCode() << 32) | serial.hashCode());
            getuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            getuid = TMSharedP.getString(cordova.getContext(), "tm_sp", "uuid");
            if (TextUtils.isEmpty(getuid)) {
                getuid = UUID.randomUUID().toString();
                TMSharedP.putString(cordova.getContext(), "tm_sp", "uuid", getuid);
            }
        }
        return getuid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops receiveMessage from firing for a destroyed plugin and lets EventBus
        // drop its reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
