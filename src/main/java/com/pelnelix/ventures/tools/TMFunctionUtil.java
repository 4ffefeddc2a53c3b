/*
 * Static helpers that start account flows: requesting an SMS verification code, bindWeiXin, and
 * opening the user-center screen. The two-argument sendMessage and bindWeiXin only post an event
 * carrying their arguments on the default EventBus, leaving the work to its subscribers. The
 * three-argument sendMessage first fetches the server config, then either shows DialogSendMSg or
 * asks TMModelManager for the code directly. It reports the outcome through MsgCallBack.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.event.TMBindWeiXin;
import com.pelnelix.ventures.event.TMSendMsgEvent;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.widget.DialogSendMSg;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能方法类
 */

public class TMFunctionUtil {

    /**
     * Outcome of an SMS code request. In getValidateCode, onError carries the server's message or
     * the exception's message, or a fixed failure text when that message is empty.
     */
    public interface MsgCallBack {

        void onSuccess();

        void onError(String msg);

        void onCancel();
    }

    /**
     * Only posts the event; any validation, request and callback invocation happen in whatever
     * subscribes to TMSendMsgEvent.
     */
    public static void sendMessage(String mobile, MsgCallBack msgCallBack) {
        TMSendMsgEvent tmSendMsgEvent = new TMSendMsgEvent();
        tmSendMsgEvent.setMobile(mobile);
        tmSendMsgEvent.setMsgCallBack(msgCallBack);
        EventBus.getDefault().post(tmSendMsgEvent);
    }

    public static void sendMessage(Context context, String mobile, MsgCallBack msgCallBack) {
        getConfigVerify(context, mobile, msgCallBack);
    }

    // Loads the app config; when "appVerify" is "1" a verification dialog is shown, otherwise the code is requested directly
    private static void getConfigVerify(Context context, String mobile, MsgCallBack msgCallBack) {
        TMILoginModel tMUserAjaxModel = TMILoginModelImpl.getInstance(context);
        tMUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                // Stays false unless some entry in data.data has key "appVerify" with value "1".
                // For example, {code:200,data:{data:[{key:"appVerify",value:"1"}]}} leads to the
                // dialog.
                boolean appVerify = false;
                Gson gson = new Gson();
                // If the response parses to null or has no "code" field, neither path runs and
                // msgCallBack is never called.
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (null != configMessage) {
                    if (configMessage.has("code")) {
                        int code = configMessage.get("code").getAsInt();
                        if (200 == code) {
                            if (configMessage.has("data")) {
                                JsonObject data = configMessage.getAsJsonObject("data");
                                if (data.has("data")) {
                                    JsonArray dataList = data.getAsJsonArray("data");
                                    if (null != dataList && dataList.size() > 0) {
                                        for (int i = 0; i < dataList.size(); i++) {
                                            if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify")) {
                                                if (dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                    appVerify = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached whenever the response has a code field, so a non-200 code also
                        // falls through to the direct request, since appVerify is still false.
                        if (appVerify) {
                            new DialogSendMSg(context, mobile, msgCallBack).show();
                        } else {
                            getValidateCode(context, mobile, msgCallBack);
                        }
                    }
                }
            }

            // Config failures are only logged; msgCallBack gets neither onError nor onCancel.
            @Override
            public void onError(Object tag, Throwable e) {
                TMLog.i("getConfigVerify", "获取配置失败");
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                TMLog.i("getConfigVerify", "获取配置失败");
            }
        });

    }

    /**
     * Validates the mobile before any network call: an empty or invalid number shows a Toast and
     * returns without calling msgCallBack. A valid number is sent as JSON with mobile and state 1.
     * The response's own getCode, not the callback's code argument, decides between success and
     * error.
     */
    private static void getValidateCode(Context mContext, String mobile, MsgCallBack msgCallBack) {
        TMModelManager tmModelManager = TMModelManager.getInstance(mContext);
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
        } else {
            if (!TMAccountValidatorUtil.isMobile(mobile)) {
                Toast.makeText(mContext, "手机号不合法", Toast.LENGTH_LONG).show();
            } else {
                JsonObject mobileJson = new JsonObject();
                mobileJson.addProperty("mobile", mobile);
                mobileJson.addProperty("state", 1);
                tmModelManager.getValidateCode(mobileJson.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMValidateCode response) {
                        if (response.getCode() != 200)
                            msgCallBack.onError(TextUtils.isEmpty(response.getMsg()) ? "发送短信失败" : response.getMsg());
                        else
                            msgCallBack.onSuccess();
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        msgCallBack.onError(TextUtils.isEmpty(e.getMessage()) ? "发送短信失败" : e.getMessage());
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {
                        msgCallBack.onCancel();
                    }
                });
            }
        }
    }

    public interface BindWeiXinCallBack {

        void onSuccess();

        void onError(String msg);

        void onCancel();
    }

    /**
     * Like the two-argument sendMessage, this only hands the callback to whatever subscribes to
     * TMBindWeiXin.
     */
    public static void bindWeiXin(BindWeiXinCallBack bindWeiXinCallBack) {
        TMBindWeiXin tmBindWeiXin = new TMBindWeiXin();
        tmBindWeiXin.setListener(bindWeiXinCallBack);
        EventBus.getDefault().post(tmBindWeiXin);
    }

    /**
     * Opens a screen through an implicit Intent whose action is the package name plus
     * ".find.normal". Its extras name the user-center fragment class as "url", set "type" to 1 and
     * pass "param" as {"tmHideNavgation":1}. startActivity throws ActivityNotFoundException if no
     * activity handles that action.
     */
    public static void goToUserCenter(Context context) {
        String goToAction = context.getPackageName() + ".find.normal";
        Intent pushIntent = new Intent(goToAction);
        Bundle bundle = new Bundle();
        bundle.putString("url", "com.pelnelix.ventures.usercenter.UserCenterNew2Fragment");
        JsonObject param = new JsonObject();
        param.addProperty("tmHideNavgation", 1);
        bundle.putString("param", GsonUtil.gson.toJson(param));
        bundle.putInt("type", 1);
        pushIntent.putExtras(bundle);
        context.startActivity(pushIntent);
    }
}
