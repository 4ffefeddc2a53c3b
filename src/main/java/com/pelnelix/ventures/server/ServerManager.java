/*
 * Keeps a server session token in step with the app's own login. At creation, and whenever
 * TMLoginManager reports a login, it signs the stored user's details and calls loginV2. The
 * returned token and operation user are saved in ServerMessage and the registered
 * CommonLoginListeners are told. An app logout clears the token and notifies the same listeners.
 * cancellation asks the server about deleting the account and orders, logging in first with
 * isDelete set when there is no token, and reports the result as a CancellationEvent on the
 * default EventBus.
 */
package com.pelnelix.ventures.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.server.common.ServerMessage;
import com.pelnelix.ventures.server.event.CancellationEvent;
import com.pelnelix.ventures.server.server.CommonServerModelImpl;
import com.pelnelix.ventures.tools.TMLoginManager;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务链接管理类，可以获取到用户的登录状态
 */
public class ServerManager {
    private static final int YOUZAN = 1398226;

    /**
     * Set on every getInstance call: 0 from the one-argument form, the given type from the other.
     */
    private static int mType = 0;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ServerManager serverManager;
    /**
     * 上下文
     */
    private Context mContext;

    private SystemLoginListener loginListener;

    Gson gson = new Gson();

    /**
     * 登录状态监听器
     */
    private List<CommonLoginListener> mCommonLoginChangeListenerList;

    private ServerManager(Context mContext) {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        this.mContext = mContext.getApplicationContext();
        loginListener = new SystemLoginListener();
        mCommonLoginChangeListenerList = new LinkedList<>();
        TMLoginManager.registerLoginChangeListener(loginListener);
        Log.i("登录","检查登录 ");
        // Runs inside the constructor, so the first getInstance call may already start a loginV2
        // request.
        checkLogin(false);
    }

    /**
     * The context only matters to the call that creates the instance; later calls ignore it.
     */
    public static ServerManager getInstance(Context mContext) {
        Log.i("登录","获取serverManager");
        if (serverManager == null) {
            Log.i("登录","serverManager 为空");
            synchronized (ServerManager.class) {
                if (serverManager == null) {
                    serverManager = new ServerManager(mContext);
                }
            }
        }
        mType = 0;
        return serverManager;
    }

    public static ServerManager getInstance(Context mContext, int type) {
        Log.i("登录","获取serverManager");
        if (serverManager == null) {
            Log.i("登录","serverManager 为空");
            synchronized (ServerManager.class) {
                if (serverManager == null) {
                    serverManager = new ServerManager(mContext);
                }
            }
        }
        mType = type;
        return serverManager;
    }

    /**
     * 检查登录
     */
    private void checkLogin(boolean isDelete) {
        TMUser tmUser = TMSharedPUtil.getTMUser(mContext);
        // No stored user or member code means no app login, so any leftover shop token is dropped.
        // A user with an app name but no server token triggers goLogin with isDelete passed
        // through.
        if (tmUser == null || TextUtils.isEmpty(tmUser.getMember_code())) {
            ServerMessage.clearShopToken();
        } else {
            //存在用户
            if (!TextUtils.isEmpty(tmUser.getAppName())) {
                if (TextUtils.isEmpty(ServerMessage.getServerToken())) {
                    Log.i("登录","需要登录");
                    goLogin(isDelete);
                }
            }
        }
        TMLoginManager.registerLoginChangeListener(loginListener);
    }

    /**
     * 请求登陆
     */
    public void goLogin() {
        goLogin(false);
    }

    /**
     * 请求登陆
     */
    public void goLogin(boolean isDelete) {
            //拿到登陆用户
            TMUser tmUser = TMSharedPUtil.getTMUser(mContext);
            // Seconds since the epoch; the same value goes into the request and into the sign.
            long time = System.currentTimeMillis() / 1000;
            CommonServerModelImpl.getInstance(mContext).loginV2(tmUser, time, getLoginSign(tmUser, time), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.i("登录V2V2","onResume: 333");
                    JsonObject responseObject = gson.fromJson(response,JsonObject.class);
                    Log.i("登录V2结果",String.valueOf(responseObject));
                    String message = "";
                    int error_code = 0;
                    // Missing fields leave message empty and error_code 0, which counts as failure
                    // because only 22000 takes the success branch.
                    if(responseObject!=null&& responseObject.has("error_message")){
                        message = responseObject.get("error_message").getAsString();
                    } if(responseObject!=null&&responseObject.has("error_code")){
                        error_code = responseObject.get("error_code").getAsInt();
                    }
                    if(error_code != 22000){
                        ServerMessage.setLoginMessage(message);
                        // When reached from cancellation, a failed login ends that flow by posting
                        // the failure event.
                        if (isDelete) {
                            otherError();
                        }
                    }else {
                        Log.i("登录V2结果1",responseObject.toString());
                        if(responseObject.has("result")){
                            JsonObject result =responseObject.getAsJsonObject("result");
                            Log.i("登录V2QQQQQ",result.toString());
                            TMOperationUser tmOperationUser = gson.fromJson(result.get("user_info"), TMOperationUser.class);
                            Log.i("登录V2QQQQQ","onNext: 123456789");
                            if(result!=null&&result.has("token")){
                                if(!TextUtils.isEmpty(result.get("token").getAsString())){
                                    String  token = result.get("token").getAsString();
                                    Log.i("登录V2解析token","token received");
                                    //保存Token
                                    ServerMessage.saveShopToken(token);
                                    //发送登录消息
                                    sendLoginMessage();
                                    tmOperationUser.setToken(token);
                                }
                            }
                            // The stored user's picture path is prefixed with the server base URL.
                            tmOperationUser.setUser_pic(TMServerConfig.BASE_URL+TMSharedPUtil.getTMUser(mContext).getHead_pic());
                            ServerMessage.setTmOperationUser(tmOperationUser);
                            if (isDelete) {
                                // If a token was saved above, this call sends the cancellation
                                // request; otherwise it goes back through checkLogin.
                                cancellation();
                            }
                        }
                    }

                }

                @Override
                public void onError(Object tag, Throwable throwable) {
                    if (isDelete) {
                        otherError();
                    }
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {
                    if (isDelete) {
                        otherError();
                    }
                }
            });

    }

    /**
     * Posts both flags as 2 for login failures, error code 22001 and a reply without a result
     * object. The error and cancel callbacks of cancellation post the 0 defaults instead.
     */
    private void otherError() {
        LinkedTreeMap<String, Double> map = new LinkedTreeMap<>();
        map.put("account_delete", 2D);
        map.put("order_delete", 2D);
        CancellationEvent event = new CancellationEvent();
        event.setMap(map);
        EventBus.getDefault().post(event);
    }

    /**
     * 拿到登录的sign
     */
    private String getLoginSign(TMUser tmUser, long time) {
        // Fields are joined in this fixed order, then hashed. For example, member_id 5 and time
        // 1000 give member_id=5&member_from=<app name>&user_name=<nickname>&login_time=1000.
        return MD5("member_id=" + tmUser.getMember_id() +
                "&member_from=" + tmUser.getAppName() +
                "&user_name=" + tmUser.getMember_nickname() +
                "&login_time=" + time);
    }

    public void cancellation() {
        // These zeros are what the event carries if the request errors or is cancelled; a good
        // reply overwrites them with the server's account_delete and order_delete values.
        LinkedTreeMap<String, Double> map = new LinkedTreeMap<>();
        map.put("account_delete", 0D);
        map.put("order_delete", 0D);
        CancellationEvent event = new CancellationEvent();
        if (!TextUtils.isEmpty(ServerMessage.getServerToken())) {
            CommonServerModelImpl.getInstance(mContext).cancellation(ServerMessage.getServerToken(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.i(TAG, "onNext: " + response);
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("error_code")) {
                        int code = jsonObject.get("error_code").getAsInt();
                        // This code ends the flow with the failure event before the result is
                        // read.
                        if (code == 22001) {
                            otherError();
                            return;
                        }
                    }
                    if (jsonObject != null && jsonObject.has("result") && jsonObject.get("result").isJsonObject()) {
                        JsonObject result = jsonObject.get("result").getAsJsonObject();
                        map.put("account_delete", result.get("account_delete").getAsDouble());
                        map.put("order_delete", result.get("order_delete").getAsDouble());
                        event.setMap(map);
                        EventBus.getDefault().post(event);
                    } else {
                        otherError();
                    }

                }

                @Override
                public void onError(Object tag, Throwable throwable) {
                    event.setMap(map);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onCancel(Object tag, Throwable throwable) {
                    event.setMap(map);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // Without a token, checkLogin(true) tries to log in, and on success goLogin calls
            // cancellation again.
            checkLogin(true);
        }
    }

    /**
     * 注册登录变化回调
     */
    public void registerLoginChangeListener(CommonLoginListener loginListener) {
        // A new listener is told the current state at once, so it need not wait for the next
        // change.
        if (TextUtils.isEmpty(ServerMessage.getServerToken())) {
            loginListener.onLogout();
        } else {
            loginListener.onLogin();
        }
        // Uses equals to skip a listener that is already registered, so each gets one callback per
        // change.
        if (!mCommonLoginChangeListenerList.contains(loginListener)) {
            mCommonLoginChangeListenerList.add(loginListener);
        }
    }


    /**
     * 注销登录变化回调
     */
    public void unregisterLoginChangeListener(CommonLoginListener loginListener) {
        if (mCommonLoginChangeListenerList.contains(loginListener)) {
            mCommonLoginChangeListenerList.remove(loginListener);
        }
    }

    /**
     * 发送登录信息
     */
    private void sendLoginMessage() {
        if (mCommonLoginChangeListenerList != null && mCommonLoginChangeListenerList.size() > 0) {
            // Listeners are called in registration order.
            for (CommonLoginListener listener : mCommonLoginChangeListenerList) {
                listener.onLogin();
            }
        }
    }

    /**
     * 发送登出信息
     */
    private void sendLogoutMessage() {
        if (mCommonLoginChangeListenerList != null && mCommonLoginChangeListenerList.size() > 0) {
            for (CommonLoginListener listener : mCommonLoginChangeListenerList) {
                listener.onLogout();
            }
        }
    }

    /**
     * Bridges the app-level login manager to this class: an app login starts a fresh server login,
     * and an app logout drops the token and tells listeners.
     */
    class SystemLoginListener implements TMLoginManager.OnLoginListener {

        @Override
        public void onLogin() {
            goLogin(false);
        }

        @Override
        public void onLogout() {
            ServerMessage.clearShopToken();
            sendLogoutMessage();
        }
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; any failure is
     * rethrown unchecked.
     */
    String MD5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            hash = digest.digest(string.getBytes("utf-8"));
            return toHex(hash);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first; the 0x0f mask drops sign extension. For example, byte -85 gives
            // (-85 >> 4) & 15 = 10, so 'a', then -85 & 15 = 11, so 'b'.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

}
