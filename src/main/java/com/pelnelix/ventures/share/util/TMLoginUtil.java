/*
 * Runs a third-party login through ShareSDK for a platform name and converts the returned profile
 * into one common map. Login stores the caller's listener, context and platform name in static
 * fields, attaches the shared PlatformActionListener, and then either posts an install-the-client
 * toast or calls showUser to fetch the profile. On completion the listener builds a map holding
 * uid, a type code (1 for QQ, 2 for WeChat, 3 for any other name) and sex, member_name and
 * head_pic taken from platform-specific keys, then passes it to the caller and removes the
 * account. Because all of this state is static, one login runs at a time, and a later Login
 * overwrites an earlier one's listener and type.
 */
package com.pelnelix.ventures.share.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TMLoginUtil {


    /**
     * Held statically only so the posted install toast has a context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * The platform name from the latest Login; onComplete branches on it, not on the platform it
     * receives.
     */
    private static String type;
    private static onLoginListener mOnLoginListener;
    private static final String TAG = "UserCenterFragment1";
    /**
     * Bound to the looper of the thread that initialises the class; the install toast is posted
     * through it.
     */
    private static Handler handler = new Handler();
    private static PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            Log.i(TAG, "onComplete: ");
            HashMap<String, Object> value = new HashMap<>();

            // uid comes from the platform's stored account rather than from the profile map.
            PlatformDb mPlatformDb = platform.getDb();
            value.put("uid", mPlatformDb.getUserId());
            // Type codes 1, 2 and 3 match the values of LoginConstant's QQ_LOGIN, WX_LOGIN and
            // WB_LOGIN.
            if (type.equals(QQ.NAME)) {
                value.put("type", 1);
                for (Map.Entry<String, Object> objectEntry : hashMap.entrySet()) {
                    switch (objectEntry.getKey()) {
                        case "gender":
                            // Only the exact string "男" gives sex 1; any other value, "女" for
                            // example, gives 2, and a missing gender key adds no sex entry.
                            if (Objects.equals(objectEntry.getValue(), "男")) {
                                value.put("sex", 1);
                            } else {
                                value.put("sex", 2);
                            }
                            break;
                        case "nickname":
                            value.put("member_name", objectEntry.getValue());
                            break;
                        case "figureurl_qq_2":
                            value.put("head_pic", objectEntry.getValue());
                            break;
                    }
                }

            } else if (type.equals(Wechat.NAME)) {
                value.put("type", 2);
                for (Map.Entry<String, Object> objectEntry : hashMap.entrySet()) {
                    switch (objectEntry.getKey()) {
                        case "sex":
                            // Objects.equals against the Integer 1 is true only for an Integer; a
                            // String "1" or a Long 1 would give sex 2.
                            if (Objects.equals(objectEntry.getValue(), 1)) {
                                value.put("sex", 1);
                            } else {
                                value.put("sex", 2);
                            }
                            break;
                        case "nickname":
                            value.put("member_name", objectEntry.getValue());
                            break;
                        case "headimgurl":
                            value.put("head_pic", objectEntry.getValue());
                            break;
                    }
                }

            } else {
                // Any name other than QQ or Wechat lands here and reads the screen_name and
                // avatar_hd keys; gender "m" gives 1 and every other value gives 2.
                value.put("type", 3);
                for (Map.Entry<String, Object> objectEntry : hashMap.entrySet()) {
                    switch (objectEntry.getKey()) {
                        case "gender":
                            if (Objects.equals(objectEntry.getValue(), "m")) {
                                value.put("sex", 1);
                            } else {
                                value.put("sex", 2);
                            }
                            break;
                        case "screen_name":
                            value.put("member_name", objectEntry.getValue());
                            break;
                        case "avatar_hd":
                            value.put("head_pic", objectEntry.getValue());
                            break;
                    }
                }
            }


            // Any of sex, member_name and head_pic may be absent if the profile lacked the
            // matching key, so the caller must allow for that.
            mOnLoginListener.onComplete(platform, value);

            // Runs after the caller has the data and clears the stored account, so the next Login
            // for this platform authorises again.
            platform.removeAccount(true);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

            // The throwable is forwarded directly, without going through the handler.
            mOnLoginListener.onError(platform, throwable);
        }

        @Override
        public void onCancel(Platform platform, int i) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            mOnLoginListener.onCancel(platform);


        }
    };


    public static void Login(String name, Context context, onLoginListener onLoginListener) {

        mOnLoginListener = onLoginListener;
        mContext = context;
        type = name;
        Platform mPlatform = ShareSDK.getPlatform(name);
        mPlatform.setPlatformActionListener(mPlatformActionListener);
        mPlatform.SSOSetting(false);
        // When the client is not installed, only a toast is shown and no listener method is
        // called, so the caller gets no result for this attempt.
        boolean clientValid = mPlatform.isClientValid();
        if (!clientValid) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (type.equals(QQ.NAME)) {
                        Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(Wechat.NAME)) {

                        Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(mContext, "请先安装新浪微博", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {


            // With a null account, ShareSDK fetches the logging-in user's own profile, which
            // arrives in mPlatformActionListener.onComplete.
            mPlatform.showUser(null);
        }


    }

    public interface onLoginListener {

        void onComplete(Platform platform, HashMap<String, Object> hashMap);

        void onError(Platform platform, Throwable throwable);

        void onCancel(Platform platform);
    }


}
