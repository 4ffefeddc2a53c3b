/*
 * Exposes native features to the Cordova web layer. execute maps each action name sent from
 * JavaScript to a native step: forwarding messages and touch-intercept data over EventBus, opening
 * activities by class name, URL or implicit intent, returning the stored user or base config as
 * JSON, sharing links or text, showing the pay dialog and starting payment, and reporting today's
 * step count. Each call's CallbackContext is kept both as the latest one and in a map keyed by
 * action name, so an asynchronous reply arriving as a TMCallBackMessageEvent reaches the most
 * recent caller of that action. The plugin registers with EventBus in initialize and unregisters
 * in onDestroy.
 */
package com.pelnelix.ventures.navigation.stepcount.controller;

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
import java.util.Map;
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

/**
 * 此处封装了java的业务，供JS调用
 * 作用：与用户相关的业务
 */

public class TMController extends CordovaPlugin {

    /**
     * Holds the context of the most recent execute call of any action.
     */
    private CallbackContext callbackContext;
    /**
     * Holds one slot per action name, so a second call of the same action replaces the first
     * context, and the earlier caller no longer gets a reply from receiveMessage. The map is
     * written in execute and read by receiveMessage on the main thread.
     */
    private final Map<String, CallbackContext> callbackContexts = new ConcurrentHashMap<>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The isRegistered check stops a repeated initialize from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Both fields are set before dispatch, so every action, even an unknown one, replaces the
        // stored context.
        this.callbackContext = callbackContext;
        callbackContexts.put(action, callbackContext);
        boolean flag = true;
        if (action.equals("sendMessage")) {
            // Each action reads its arguments at fixed indexes. A missing index makes getString
            // throw a JSONException, which propagates out of execute.
            String moduleAction = args.getString(0);
            String messageJson = args.getString(1);
            sendMessage(moduleAction, messageJson);
        } else if (action.equals("interceptTouchEvent")) {
            String dataJson = args.getString(0);
            interceptTouchEvent(dataJson);
        } else if (action.equals("openNativeInterface")) {
            String interfaceName = args.getString(0);
            String arguments = args.getString(1);
            if (!TextUtils.isEmpty(interfaceName)) {
                try {
                    // interfaceName must be a fully qualified activity class name. A name that
                    // fails to load is only printed, and execute still returns true without
                    // sending any callback.
                    Intent intent = new Intent(cordova.getActivity(), Class.forName(interfaceName));
                    if (!TextUtils.isEmpty(arguments)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("multi_window_arguments", arguments);
                        intent.putExtras(bundle);
                    }
                    // resolveActivity guards startActivity, so an intent that matches no declared
                    // activity is dropped silently instead of throwing ActivityNotFoundException.
                    if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                        cordova.getActivity().startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals("openHtmlInterface")) {
            String loadUrl = args.getString(0);
            String configName = args.getString(1);
            String arguments = args.getString(2);
            if (!TextUtils.isEmpty(loadUrl)) {
                Intent intent = new Intent(cordova.getActivity(), TMWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_url", loadUrl);
                // configName goes into the bundle even when it is empty; only arguments is
                // optional.
                bundle.putString("config_xml", configName);
                if (!TextUtils.isEmpty(arguments)) {
                    bundle.putString("multi_window_arguments", arguments);
                }
                intent.putExtras(bundle);
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            }
        } else if (action.equals("getUser")) {
            String userJsonStr = getTMUser();
            if (!TextUtils.isEmpty(userJsonStr)) {
                callbackContext.success(userJsonStr);
            } else {
                // getTMUser returns "" when no user is stored, so the error callback receives an
                // empty string.
                callbackContext.error(userJsonStr);
            }
        } else if (action.equals("getBaseConfig")) {
            String baseConfigJsonStr = getTMBaseConfig();
            if (!TextUtils.isEmpty(baseConfigJsonStr)) {
                callbackContext.success(baseConfigJsonStr);
            } else {
                callbackContext.error(baseConfigJsonStr);
            }
        } else if (action.equals("openLoginInterface")) {
            //登录
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
        } else if (action.equals("openUCMainInterface")) {
            //用户中心
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
        } else if (action.equals("openBindingMobileInterface")) {
            //绑定手机
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
        } else if (action.equals("openCommonInterface")) {
            String dataJson = args.getString(0);
            Gson gson = new Gson();
            // dataJson must be a JSON object with a string "message". Any value other than the
            // three handled below starts nothing and sends no callback.
            JsonObject messageJson = gson.fromJson(dataJson, JsonObject.class);
            String message = messageJson.get("message").getAsString();
            if (message.equals("UcCenter")) {
                //用户中心
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            } else if (message.equals("UcLogin")) {
                //登录
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            } else if (message.equals("UcBindingMobile")) {
                //绑定手机
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            }
        } else if (action.equals("shareUrl")) {
            shareUrl(args,callbackContext);
        } else if (action.equals("shareOnlyWechat")) {
            shareOnlyWechat(args,callbackContext);
        } else if (action.equals("shareText")) {
            shareText(args,callbackContext);
        } else if (action.equals("showPayDialog")) {
            String data = args.getString(0);
            // Float.valueOf throws NumberFormatException on non-numeric text. That is not a
            // JSONException, and it is not caught here either.
            float cost = Float.valueOf(data);
            showPayDialog(callbackContext,cost);
        } else if (action.equals("gotoPay")) {
            int type = args.getInt(0);
            String content = args.getString(1);
            gotoPay(callbackContext,type,content);
        }else if(action.equals("getToDayStepCount")){
            // When step counting is unsupported, the error callback gets the fixed string shown.
            // Otherwise the count is read twice, once for the reply and once for the log.
            if(!BottomNavigationActivity.isSupportStepCount()){
                callbackContext.error("120");
            }else {
                callbackContext.success(BottomNavigationActivity.getTodayCount());
                Log.i("getToDayStepCount","今日步数: "+ BottomNavigationActivity.getTodayCount());
            }

        }else {
            // Returning false tells Cordova the action is unknown, and Cordova then reports an
            // invalid-action error to JavaScript.
            flag = false;
        }
        return flag;
    }


    //给业务层或者原生层发消息
    //参数1：action(方法名)：void            ，参数2：参数：json格式String
    private void sendMessage(String moduleAction, String messageJson) {
        // The message is fire-and-forget here; any answer comes back later as a
        // TMCallBackMessageEvent handled by receiveMessage.
        TMSendMessageEvent tmMessageEvent = new TMSendMessageEvent();
        tmMessageEvent.action = moduleAction;
        tmMessageEvent.message = messageJson;
        EventBus.getDefault().post(tmMessageEvent);
    }

    //截取事件
    private void interceptTouchEvent(String dataJson) {
        TMInterceptTouchEvent tmInterceptTouchEvent = new TMInterceptTouchEvent();
        tmInterceptTouchEvent.data = dataJson;
        EventBus.getDefault().post(tmInterceptTouchEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(TMCallBackMessageEvent tmCallBackMessageEvent) {
        // The event's action must equal an execute action name: an event with action "sendMessage"
        // answers the context of the last JavaScript "sendMessage" call. A result of 0 means
        // success, and any other value sends the message to error.
        CallbackContext context = tmCallBackMessageEvent.action == null ? null : callbackContexts.get(tmCallBackMessageEvent.action);
        if (context != null) {
            if (tmCallBackMessageEvent.result == 0) {
                // An empty message produces a success with no payload instead of an empty string.
                if (TextUtils.isEmpty(tmCallBackMessageEvent.message)) {
                    context.success();
                } else {
                    context.success(tmCallBackMessageEvent.message);
                }
            } else {
                context.error(tmCallBackMessageEvent.message);
            }
        }
    }

    /**
     * 功能说明：获取当前已经登录的用户信息
     * 参数说明：无
     */
    public String getTMUser() {
        TMUser tmUser = TMSharedPUtil.getTMUser(cordova.getContext());
        String userJsonStr = "";
        // Without a stored user, the empty string is returned, and execute turns that into an
        // error callback.
        if (tmUser != null) {
            Gson gson = new Gson();
            userJsonStr = gson.toJson(tmUser);
        }
        return userJsonStr;
    }


    public String getToDayStepCount(){

        TMUser tmUser = TMSharedPUtil.getTMUser(cordova.getContext());
        String userJsonStr = "";
        if (tmUser != null) {
            Gson gson = new Gson();
            userJsonStr = gson.toJson(tmUser);
        }
        return userJsonStr;
    }

    /**
     * 功能说明：获取当前应用的基本配置信息
     * 参数说明：无
     */
    public String getTMBaseConfig() {
        JsonObject jsonObject = new JsonObject();
        String s = "";
        // When no base config is stored, the method returns "", which execute sends to the error
        // callback. Otherwise the config is read again for each field.
        if (TMSharedPUtil.getTMBaseConfig(cordova.getContext()) == null) {
            s = "";
        } else {
            jsonObject.addProperty("domain", TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getDomain());
            jsonObject.addProperty("siteCode", TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getSiteCode());
            jsonObject.addProperty("themeColor", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
            jsonObject.addProperty("titleColor", TMSharedPUtil.getTMTitleTextColor(cordova.getContext()));
            // backgroundType is always 0, and backgroundValue repeats the theme color.
            jsonObject.addProperty("backgroundType", 0);
            jsonObject.addProperty("backgroundValue", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
            jsonObject.addProperty("uuid", getUuid());
            s = jsonObject.toString();
        }
        return s;
    }



    /**
     * 分享网页链接
     */
    public void shareUrl(JSONArray dataJson, final CallbackContext callbackContext) throws JSONException {
        TMLinkShare linkShare = new TMLinkShare();
        // The argument order is description, thumb, title, url, and shareOnlyWechat uses the same
        // order.
        linkShare.setDescription(dataJson.getString(0));
        linkShare.setThumb(dataJson.getString(1));
        linkShare.setTitle(dataJson.getString(2));
        linkShare.setUrl(dataJson.getString(3));

        TMShareUtil.getInstance(cordova.getContext()).shareLink(linkShare, new PlatformActionListener(){
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Success reports the platform name, while error and cancel are told apart only by
                // the strings "error" and "cancel".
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
     * 分享到微信好友
     * @param dataJson
     * @throws JSONException
     */
    public void shareOnlyWechat(JSONArray dataJson, final CallbackContext callbackContext) throws JSONException {
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(dataJson.getString(0));
        linkShare.setThumb(dataJson.getString(1));
        linkShare.setTitle(dataJson.getString(2));
        linkShare.setUrl(dataJson.getString(3));

        // The hidden-platform list is passed on empty.
        List<String> hiddenList = new ArrayList<>();
        TMShareUtil.getInstance(cordova.getContext()).shareWechatOnlyLink(linkShare, hiddenList, new PlatformActionListener(){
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
     * 分享纯文字到分享指定平台列表
     */
    public void shareText(JSONArray dataJson, final CallbackContext callbackContext) throws JSONException {
        TMTextShare linkShare = new TMTextShare();
        linkShare.setContent(dataJson.getString(0));

        TMShareUtil.getInstance(cordova.getContext()).shareText(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                callbackContext.success(platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Unlike the link shares, a text share sends an empty string for both error and
                // cancel, so JavaScript cannot tell them apart.
                callbackContext.error("");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callbackContext.error("");
            }
        });
    }

    /**
     * 显示支付方式选择页
     */
    public void showPayDialog(final CallbackContext callbackContext, final float cost) {
        // runOnUiThread posts the dialog to the main thread, so this method can be called from
        // execute's thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.showPayDialog(cordova.getActivity(),cost,new TMPayUtil.PayTypeSelect() {
                    @Override
                    public void selectPayType(int payType) {
                        // A negative payType means the user cancelled. Zero or above is returned
                        // to JavaScript as an integer.
                        if(payType < 0){
                            callbackContext.error( "cancel");
                        }else {
                            callbackContext.success(payType);
                        }
                    }
                });
            }
        });

    }

    /**
     * 跳转的支付
     */
    public void gotoPay(final CallbackContext callbackContext, final int type, final String content) {
        // The payment starts on the main thread as well. Its three outcomes map to a success with
        // no payload, "failed" and "cancel".
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.gotoPay(cordova.getActivity(), type, content, new TMPayUtil.PayResult() {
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

    //获取设备的uuid
    private String getUuid() {
        String uuid = "";
        try {
            String tmDevice = "";
            String tmSerial = "";
            // Without READ_PHONE_STATE, the device id and SIM serial stay "", and only ANDROID_ID
            // varies the result.
            if (ActivityCompat.checkSelfPermission(cordova.getActivity().getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) cordova.getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm) {
                    // Prefixing with "" turns a null return into the text "null", so the hashCode
                    // calls below never meet a null.
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                }
            }
            String androidId = "" + Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The high 64 bits come from the hash of ANDROID_ID, and the low 64 bits OR the
            // device-id hash, shifted up 32 bits, with the SIM serial hash. Equal inputs always
            // give the same UUID string.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            uuid = TMSharedP.getString(cordova.getContext(), "tm_sp", "uuid");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                TMSharedP.putString(cordova.getContext(), "tm_sp", "uuid", uuid);
            }
        }

        return uuid;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors initialize, so a destroyed plugin no longer receives callback events.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

}
