/*
 * Bridges web-page calls made through Cordova to native Android features: opening activities,
 * reading the stored user and base config, sharing, payment, and picking images or videos. execute
 * dispatches on the action name and answers through the CallbackContext it is handed, either at
 * once, from a listener, or after a native screen returns. Messages to other native modules go out
 * on the default EventBus, and replies come back in receiveMessage, which finds the waiting
 * callback by action name in pendingCallbacks. The plugin registers with EventBus in initialize
 * and unregisters in onDestroy, so replies only arrive between those two calls.
 */
package com.pelnelix.ventures.plugins.controller;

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
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMPayUtil;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.event.TMSendMessageEvent;
import com.pelnelix.ventures.model.TMUserApi;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.Glide4Engine;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.quavovik.permissionlib.TMPermission;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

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

public class TMController extends CordovaPlugin {
    /**
     * Overwritten on every execute call; the listeners below capture the method parameter instead,
     * so each pending request keeps its own callback.
     */
    private CallbackContext callbackContext;
    /**
     * Holds the latest callback for each Cordova action name. Each call replaces the earlier entry
     * for the same action, and receiveMessage reads entries without removing them.
     */
    private final ConcurrentHashMap<String, CallbackContext> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Request codes handed to the media picker; the image picker uses PICK_IMG and the video
     * picker uses PICK_IMG2, so the receiving activity can tell the two results apart.
     */
    private int PICK_IMG = 12131;
    private int PICK_IMG2 = 12132;

    /**
     * The isRegistered guard matters because EventBus throws if the same subscriber is registered
     * twice, which would happen if initialize ran again on the same instance.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returns true for every known action even when it does nothing, such as an empty class name.
     * Returning false, done only for unknown names, makes Cordova report the action as invalid to
     * the page.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        // Stored before dispatch so a reply event that arrives quickly still finds its callback.
        // For sendMessage the key is the Cordova action "sendMessage", not the module action sent
        // in the event.
        pendingCallbacks.put(action, callbackContext);
        if (action.equals("sendMessage")) {
            String moduleAction = args.getString(0);
            String message = args.getString(1);
            sendMessage(moduleAction, message);
            return true;
        } else if (action.equals("interceptTouchEvent")) {
            String json = args.getString(0);
            interceptTouchEvent(json);
            return true;
        } else if (action.equals("openNativeInterface")) {
            String flag = args.getString(0);
            String multiWindowArguments = args.getString(1);
            // An empty class name skips the launch silently, and the page gets no callback.
            if (!TextUtils.isEmpty(flag)) {
                try {
                    // Class.forName needs the fully qualified name of an activity class in this
                    // app; an unknown name is only logged, and again no callback is sent.
                    Intent intent = new Intent(cordova.getActivity(), Class.forName(flag));
                    if (!TextUtils.isEmpty(multiWindowArguments)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("multi_window_arguments", multiWindowArguments);
                        intent.putExtras(bundle);
                    }
                    // resolveActivity returning null means no manifest entry matches, so the
                    // launch is skipped rather than throwing ActivityNotFoundException.
                    if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                        cordova.getActivity().startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
            return true;
        } else if (action.equals("openHtmlInterface")) {
            String loadUrl = args.getString(0);
            String configXml = args.getString(1);
            String multiWindowArguments = args.getString(2);
            // An empty URL opens nothing. The config XML is always passed, but the multi-window
            // extra is added only when it is non-empty, so the target can test for its presence.
            if (!TextUtils.isEmpty(loadUrl)) {
                Intent intent = new Intent(cordova.getActivity(), TMWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_url", loadUrl);
                bundle.putString("config_xml", configXml);
                if (!TextUtils.isEmpty(multiWindowArguments)) {
                    bundle.putString("multi_window_arguments", multiWindowArguments);
                }
                intent.putExtras(bundle);
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            }
            return true;
        } else if (action.equals("getUser")) {
            // getTMUser returns an empty string when no user is stored, so the error branch always
            // passes an empty string to the page.
            String userJson = getTMUser();
            if (!TextUtils.isEmpty(userJson))
                callbackContext.success(userJson);
            else
                callbackContext.error(userJson);
            return true;
        } else if (action.equals("getRealUser")) {
            Log.i("积分", "execute: 来了");
            // Unlike getUser, this one refreshes the member data from the server before answering,
            // so the callback fires later, from the request listener.
            getTMRealUser(callbackContext);
            return true;
        } else if (action.equals("getBaseConfig")) {
            // An empty string here means no base config is stored; the page then receives an empty
            // error.
            String configJson = getTMBaseConfig();
            if (!TextUtils.isEmpty(configJson))
                callbackContext.success(configJson);
            else
                callbackContext.error(configJson);
            return true;
        } else if (action.equals("openLoginInterface")) {
            // Implicit intent built from the package name; for a package "com.example.app" the
            // action is "com.example.app.usercenter.login", which must be declared by an activity
            // in the manifest.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            return true;
        } else if (action.equals("openUCMainInterface")) {
            TMFunctionUtil.goToUserCenter(cordova.getActivity());
            return true;
        } else if (action.equals("openBindWeiXin")) {
            // The callback is finished from the bind listener: success with no value, a numeric 0
            // on cancel, or the error text.
            TMFunctionUtil.bindWeiXin(new TMFunctionUtil.BindWeiXinCallBack() {
                @Override
                public void onSuccess() {
                    callbackContext.success();
                }

                @Override
                public void onCancel() {
                    callbackContext.error(0);
                }

                @Override
                public void onError(String s) {
                    callbackContext.error(s);
                }
            });
            return true;
        } else if (action.equals("openBindingMobileInterface")) {
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            return true;
        } else if (action.equals("openCommonInterface")) {
            String json = args.getString(0);
            Gson gson = new Gson();
            // The argument must be a JSON object with a string "message" field; without that field
            // get returns null and getAsString throws.
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
            String message = jsonObject.get("message").getAsString();
            // Only the three names below open a screen; any other message does nothing and still
            // returns true.
            if (message.equals("UcCenter")) {
                Intent intentUcMain = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
                if (cordova.getActivity().getPackageManager().resolveActivity(intentUcMain, 0) != null) {
                    cordova.getActivity().startActivity(intentUcMain);
                }
            } else if (message.equals("UcLogin")) {
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            } else if (message.equals("UcBindingMobile")) {
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.bindingMobile");
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            }
            return true;
        } else if (action.equals("shareUrl")) {
            // Arguments are read in order description, thumbnail, title, url; a missing index
            // throws JSONException back to Cordova.
            shareUrl(args, callbackContext);
            return true;
        } else if (action.equals("shareOnlyWechat")) {
            shareOnlyWechat(args, callbackContext);
            return true;
        } else if (action.equals("shareText")) {
            shareText(args, callbackContext);
            return true;
        } else if (action.equals("showPayDialog")) {
            String costStr = args.getString(0);
            // The cost comes in as a string, so "9.9" becomes 9.9f; a non-numeric string throws
            // NumberFormatException here.
            float cost = Float.valueOf(costStr);
            showPayDialog(callbackContext, cost);
            return true;
        } else if (action.equals("gotoPay")) {
            // The pay type is read as an int and the extras are passed through to TMPayUtil
            // unparsed.
            int type = args.getInt(0);
            String extras = args.getString(1);
            gotoPay(callbackContext, type, extras);
            return true;
        } else if (action.equals("openOperationLoginInterface")) {
            //      跳转用户中心
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            // Opens the same login screen as openLoginInterface, then shows a toast; no callback
            // is sent.
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            Toast.makeText(cordova.getActivity(), "987654321", Toast.LENGTH_SHORT).show();
            return true;
        } else if (action.equals("getImageOrVideo")) {
            // Both storage read and camera permissions must already be held to open the picker at
            // once; otherwise they are requested first and the picker opens only after they are
            // granted.
            if (TMPermission.getInstance().hasPermission(cordova.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    TMPermission.getInstance().hasPermission(cordova.getContext(), Manifest.permission.CAMERA)) {
                getImageOrVideo(args, callbackContext);
            } else {
                AndPermission.with(cordova.getContext())
                        .requestCode(0x4b7)
                        .permission(Permission.STORAGE,
                                Permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                try {
                                    // Runs later from the permission callback, where execute's
                                    // throws clause no longer applies, so a bad argument is
                                    // reported to the page instead.
                                    getImageOrVideo(args, callbackContext);
                                } catch (JSONException e) {
                                    callbackContext.error(e.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                // Denial of either permission ends the request with this error and
                                // no picker is shown.
                                callbackContext.error("permission denied");
                            }
                        })
                        .start();
            }
            return true;
        } else if (action.equals("getOperationUser")) {
            //      跳转用户中心
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            Toast.makeText(cordova.getActivity(), "123456789", Toast.LENGTH_SHORT).show();
            return true;
        }
        // Reached only for action names not matched above.
        return false;
    }

    /**
     * Expects three string arguments: the media type ("0" for images, anything else for video),
     * the maximum count, and a dialog flag. Both numbers are parsed with parseInt, so "3" gives a
     * limit of three and a non-numeric value throws NumberFormatException. The callback and flag
     * are handed to the host activity when it is a TMActivity; the picker result goes back to that
     * activity under the chosen request code.
     */
    private void getImageOrVideo(JSONArray dataJson, CallbackContext callbackContext) throws JSONException {
        String type = dataJson.getString(0);
        String num = dataJson.getString(1);
        int maxSelectable = Integer.parseInt(num);
        String share = dataJson.getString(2);
        int needShowDialog = Integer.parseInt(share);
        if (cordova.getActivity() instanceof TMActivity) {
            ((TMActivity) cordova.getActivity()).setCallBackContext(callbackContext, needShowDialog);
        }

        // Inside each branch the type checks always come out the same way: the first branch is
        // images with camera capture through the app's ".provider" file provider and PICK_IMG; the
        // second is video without capture and PICK_IMG2.
        if (type.equals("0")) {
            Matisse.from(cordova.getActivity())
                    .choose(type.equals("0") ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(maxSelectable)
                    .showSingleMediaType(true)
                    .capture(type.equals("0"))
                    .captureStrategy(new CaptureStrategy(true, cordova.getActivity().getPackageName() + ".provider"))
                    .thumbnailScale(0.85f)
                    .imageEngine(new Glide4Engine())
                    .forResult(type.equals("0") ? PICK_IMG : PICK_IMG2);
        } else {
            Matisse.from(cordova.getActivity())
                    .choose(type.equals("0") ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(maxSelectable)
                    .showSingleMediaType(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(new Glide4Engine())
                    .forResult(type.equals("0") ? PICK_IMG : PICK_IMG2);
        }
    }


    /**
     * Without a stored user or member code the call fails at once with an empty error and no
     * request is made.
     */
    public void getTMRealUser(CallbackContext callbackContext) {
        TMUser user = TMSharedPUtil.getTMUser(cordova.getActivity());
        if (user == null || TextUtils.isEmpty(user.getMember_code())) {
            callbackContext.error("");
            return;
        }
        TMUserApi tMUserAjaxModel = TMUserApi.getInstance(cordova.getActivity());
        tMUserAjaxModel.getMemberInfoNew(user.getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                // The response must be JSON with an integer "code" field, or parsing throws inside
                // the listener.
                int code = loginMessage.get("code").getAsInt();
                // Codes 501 to 549 mean the login has expired: for code 510 the stored user is
                // cleared and the page gets an error, so a later getUser also returns nothing.
                if (code >= 501 && code < 550) {
                    Toast.makeText(cordova.getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                    TMSharedPUtil.clearTMUser(cordova.getActivity());
                    callbackContext.error("");
                } else if (loginMessage.has("data")) {
                    JsonObject dataObj = loginMessage.getAsJsonObject("data");
                    // The stored token is added to the server data, so the page receives member
                    // fields plus "token" in one JSON string.
                    dataObj.addProperty("token", TMSharedPUtil.getTMToken(cordova.getActivity()));
                    callbackContext.success(gson.toJson(dataObj));
                } else {
                    callbackContext.error("");
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                callbackContext.error("");
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                callbackContext.error("");
            }
        });
    }


    // 发送消息
    private void sendMessage(String action, String message) {
        // Fire-and-forget: no callback is sent here; a reply only comes if some subscriber posts a
        // TMCallBackMessageEvent back.
        TMSendMessageEvent event = new TMSendMessageEvent();
        event.action = action;
        event.message = message;
        EventBus.getDefault().post(event);
    }

    /**
     * Passes the raw JSON string on unparsed to whichever subscriber handles touch interception.
     */
    private void interceptTouchEvent(String json) {
        TMInterceptTouchEvent event = new TMInterceptTouchEvent();
        event.data = json;
        EventBus.getDefault().post(event);
    }

    // 接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(TMCallBackMessageEvent event) {
        // Events whose action matches no earlier Cordova action are dropped. Because entries stay
        // in the map, a second event for the same action reaches the same callback again.
        CallbackContext pending = pendingCallbacks.get(event.action);
        if (pending != null) {
            // Result 0 means success, with the message as payload only when it is non-empty; any
            // other result is an error carrying the message.
            if (event.result == 0) {
                if (TextUtils.isEmpty(event.message)) {
                    pending.success();
                } else {
                    pending.success(event.message);
                }
            } else {
                pending.error(event.message);
            }
        }
    }

    // 获取user.json
    public String getTMUser() {
        // Serializes the whole stored TMUser with Gson; returns an empty string when none is
        // stored.
        TMUser user = TMSharedPUtil.getTMUser(cordova.getContext());
        String userStr = "";
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }
        return userStr;
    }

    /**
     * Same lookup and serialization as getTMUser.
     */
    public String getTMLastUser() {
        TMUser user = TMSharedPUtil.getTMUser(cordova.getContext());
        String userStr = "";
        if (user != null) {
            Gson gson = new Gson();
            userStr = gson.toJson(user);
        }
        return userStr;
    }

    // 获取config.json
    public String getTMBaseConfig() {
        // Stays empty, so the caller reports an error, when no base config is stored; then no
        // other fields are read.
        String configStr = "";
        JsonObject config = new JsonObject();
        if (TMSharedPUtil.getTMBaseConfig(cordova.getContext()) != null) {
            config.addProperty("domain", TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getDomain());
            config.addProperty("siteCode", TMSharedPUtil.getTMBaseConfig(cordova.getContext()).getSiteCode());
            config.addProperty("themeColor", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
            config.addProperty("titleColor", TMSharedPUtil.getTMTitleTextColor(cordova.getContext()));
            // Background type is always 0 and its value is the theme color, so both color fields
            // carry the same value.
            config.addProperty("backgroundType", 0);
            config.addProperty("backgroundValue", TMSharedPUtil.getTMThemeColor(cordova.getContext()));
            // Computed on each call; see getUuid for when the value is stable.
            config.addProperty("uuid", getUuid());
            configStr = config.toString();
        }
        return configStr;
    }


    /**
     * The page gets the name of the platform shared to on success, and "error" or "cancel"
     * otherwise.
     */
    public void shareUrl(JSONArray json, CallbackContext callbackContext) throws JSONException {
        TMLinkShare share = new TMLinkShare();
        share.setDescription(json.getString(0));
        share.setThumb(json.getString(1));
        share.setTitle(json.getString(2));
        share.setUrl(json.getString(3));
        TMShareUtil.getInstance(cordova.getContext()).shareLink(share, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The listener callbacks may come after execute has returned; the captured
                // parameter is what completes this request.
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
     * Same argument order and replies as shareUrl, but goes through shareWechatOnlyLink with an
     * empty list.
     */
    public void shareOnlyWechat(JSONArray json, CallbackContext callbackContext) throws JSONException {
        TMLinkShare share = new TMLinkShare();
        share.setDescription(json.getString(0));
        share.setThumb(json.getString(1));
        share.setTitle(json.getString(2));
        share.setUrl(json.getString(3));
        List<String> shareList = new ArrayList<>();
        TMShareUtil.getInstance(cordova.getContext()).shareWechatOnlyLink(share, shareList, new PlatformActionListener() {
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
     * Takes one argument, the text; errors and cancels both reply with an empty string, so the
     * page cannot tell them apart.
     */
    public void shareText(JSONArray json, CallbackContext callbackContext) throws JSONException {
        TMTextShare share = new TMTextShare();
        share.setContent(json.getString(0));
        TMShareUtil.getInstance(cordova.getContext()).shareText(share, new PlatformActionListener() {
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

    public void showPayDialog(CallbackContext callbackContext, float cost) {
        // The dialog is shown on the UI thread because execute may be called on another thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMPayUtil.showPayDialog(cordova.getActivity(), cost, new TMPayUtil.PayTypeSelect() {
                    @Override
                    public void selectPayType(int payType) {
                        // A negative pay type means the dialog was cancelled; otherwise the chosen
                        // type is returned as a number, e.g. 2 gives success(2).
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

    public void gotoPay(CallbackContext callbackContext, int type, String extras) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of the three result methods is expected to finish the callback:
                // success with no value, or "failed" or "cancel".
                TMPayUtil.gotoPay(cordova.getActivity(), type, extras, new TMPayUtil.PayResult() {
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
     * Builds a name-based id from device identifiers, falling back to a random id stored in the
     * "tm_sp" preferences if anything throws. Only the fallback id is persisted; the normal path
     * recomputes the value on each call.
     */
    private String getUuid() {
        String strUUId;
        try {
            String m_szDevIDShort = "";
            String m_szImeiPS = "";
            // Telephony ids are read only when phone-state permission is granted; otherwise those
            // two strings stay empty and only the Android ID varies.
            if (ActivityCompat.checkSelfPermission(cordova.getActivity().getBaseContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) cordova.getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Concatenating with "" turns a null id into the text "null", so the hashCode
                    // calls below cannot throw.
                    m_szDevIDShort = "" + tm.getDeviceId();
                    m_szImeiPS = "" + tm.getSimSerialNumber();
                }
            }
            String m_szAndroidID = "" + Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android ID hash becomes the high 64 bits; the low 64 bits combine the device id
            // hash shifted left 32 with the SIM serial hash, so each input changes the result.
            UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long) m_szDevIDShort.hashCode() << 32) | m_szImeiPS.hashCode());
            strUUId = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An id stored by an earlier failure is reused, so the fallback stays the same across
            // calls and restarts.
            strUUId = TMSharedP.getString(cordova.getContext(), "tm_sp", "uuid");
            if (TextUtils.isEmpty(strUUId)) {
                strUUId = java.util.UUID.randomUUID().toString();
                TMSharedP.putString(cordova.getContext(), "tm_sp", "uuid", strUUId);
            }
        }
        return strUUId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering replies to a destroyed plugin and lets it
        // be garbage-collected.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
