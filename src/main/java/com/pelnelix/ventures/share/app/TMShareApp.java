/*
 * Application subclass that, after the base setup, configures sharing and third-party login from
 * the stored base config JSON. onAfterCreate initializes MobSDK with the appkey and appsecret
 * under "sharesdk"."Android". Next, initShareConfig registers per-platform details with ShareSDK
 * from "thirdPlatform"."Android" and copies app ids into LoginConstant's static fields. Only after
 * that is LoginActivity.initMessage called, so those fields are already filled when it runs.
 */
package com.pelnelix.ventures.share.app;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mob.MobSDK;
import com.pelnelix.ventures.app.TMApplication;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.LoginConstant;

import java.util.HashMap;

public class TMShareApp extends TMApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        //初始化统计和分享需要的appKey
        String configString = TMSharedPUtil.getTMBaseConfigString(this);
        Gson gson = new Gson();
        // The config must contain "sharesdk"."Android" with "appkey" and "appsecret", because none
        // of these lookups is checked for null.
        JsonObject configJsonObject = gson.fromJson(configString, JsonObject.class);
        JsonObject shareAppInfoObject = gson.fromJson(configJsonObject.get("sharesdk"), JsonObject.class);
        JsonObject androidObject = gson.fromJson(shareAppInfoObject.get("Android"), JsonObject.class);
        MobSDK.init(this, androidObject.get("appkey").getAsString(), androidObject.get("appsecret").getAsString());
        initShareConfig();
        LoginActivity.initMessage(this);

    }

    /**
     * Reads the base config again, independently of onAfterCreate. "thirdPlatform"."Android" must
     * exist, while each platform entry under it is optional.
     */
    private void initShareConfig() {
        String shartConfig = TMSharedPUtil.getTMBaseConfigString(this);
        Gson gson = new Gson();
        JsonObject basejson = gson.fromJson(shartConfig, JsonObject.class);
        JsonObject shareAppInfo = gson.fromJson(basejson.get("thirdPlatform"), JsonObject.class);
        JsonObject shareAndroid = gson.fromJson(shareAppInfo.get("Android"), JsonObject.class);
        //微博
        JsonObject weiBo = gson.fromJson(shareAndroid.get("SinaWeibo"), JsonObject.class);
        // Weibo needs AppKey and AppSecret to be present. Its values go to LoginConstant's
        // WB_APP_ID and WB_APP_URL.
        if (weiBo != null && weiBo.get("AppKey") != null && weiBo.get("AppSecret") != null) {
            HashMap<String, Object> wb = new HashMap<>();
            wb.put("Id", "1");
            wb.put("SortId", "1");
            wb.put("AppKey", weiBo.get("AppKey").getAsString());
            wb.put("AppSecret", weiBo.get("AppSecret").getAsString());
            // RedirectUrl must be present as well, since only AppKey and AppSecret are checked in
            // the condition.
            wb.put("RedirectUrl", weiBo.get("RedirectUrl").getAsString());
            wb.put("ShareByAppClient", "true");
            wb.put("Enable", "true");
            LoginConstant.WB_APP_ID = weiBo.get("AppKey").getAsString();
            LoginConstant.WB_APP_URL = weiBo.get("RedirectUrl").getAsString();
        }
        //微信
        JsonObject weChat = gson.fromJson(shareAndroid.get("Wechat"), JsonObject.class);
        // One WeChat AppId and AppSecret are registered for three ShareSDK platforms: friends with
        // Id 4, moments with 5 and favorites with 6. Only the friends entry also needs Path and
        // UserName in the config.
        if (weChat != null && weChat.get("AppId").getAsString() != null && weChat.get("AppSecret").getAsString() != null) {
            HashMap<String, Object> wx = new HashMap<>();
            wx.put("Id", "4");
            wx.put("SortId", "4");
            wx.put("AppId", weChat.get("AppId").getAsString());
            wx.put("AppSecret", weChat.get("AppSecret").getAsString());
            wx.put("Path", weChat.get("Path").getAsString());
            wx.put("UserName", weChat.get("UserName").getAsString());
            wx.put("BypassApproval", "false");
            wx.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, wx);

            HashMap<String, Object> wxPYQ = new HashMap<>();
            wxPYQ.put("Id", "5");
            wxPYQ.put("SortId", "5");
            wxPYQ.put("AppId", weChat.get("AppId").getAsString());
            wxPYQ.put("AppSecret", weChat.get("AppSecret").getAsString());
            wxPYQ.put("BypassApproval", "false");
            wxPYQ.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wxPYQ);

            HashMap<String, Object> wxShouCang = new HashMap<>();
            wxShouCang.put("Id", "6");
            wxShouCang.put("SortId", "6");
            wxShouCang.put("AppId", weChat.get("AppId").getAsString());
            wxShouCang.put("AppSecret", weChat.get("AppSecret").getAsString());
            wxShouCang.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(WechatFavorite.NAME, wxShouCang);

            // The WeChat id and secret are also kept in LoginConstant for login outside ShareSDK.
            LoginConstant.WX_APP_ID = weChat.get("AppId").getAsString();
            LoginConstant.WX_APP_SECRET = weChat.get("AppSecret").getAsString();
        }
        //QQ
        JsonObject qqJson = gson.fromJson(shareAndroid.get("QQ"), JsonObject.class);
        // QQ is registered with Id 7, and its AppId is also stored in LoginConstant.QQ_APP_ID.
        if (qqJson != null && qqJson.get("AppId") != null && qqJson.get("AppKey") != null) {
            HashMap<String, Object> qq = new HashMap<>();
            qq.put("Id", "7");
            qq.put("SortId", "7");
            qq.put("AppId", qqJson.get("AppId").getAsString());
            qq.put("AppKey", qqJson.get("AppKey").getAsString());
            qq.put("BypassApproval", "false");
            qq.put("ShareByAppClient", "true");
            qq.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(QQ.NAME, qq);
            LoginConstant.QQ_APP_ID = qqJson.get("AppId").getAsString();
        }
        //QQ空间
        JsonObject qzone = gson.fromJson(shareAndroid.get("QZone"), JsonObject.class);
        // QZone reads its own AppId and AppKey entry and registers with Id 3. Nothing from it is
        // stored in LoginConstant.
        if (qzone != null && qzone.get("AppId") != null && qzone.get("AppKey") != null) {
            HashMap<String, Object> zone = new HashMap<>();
            zone.put("Id", "3");
            zone.put("SortId", "3");
            zone.put("AppId", qzone.get("AppId").getAsString());
            zone.put("AppKey", qzone.get("AppKey").getAsString());
            zone.put("BypassApproval", "false");
            zone.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(QZone.NAME, zone);
        }
        //邮箱
        HashMap<String, Object> email = new HashMap<>();
        email.put("Id", "13");
        email.put("SortId", "13");
        email.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Email.NAME, email);
        //信息
        HashMap<String, Object> sms = new HashMap<>();
        sms.put("Id", "14");
        sms.put("SortId", "14");
        sms.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(ShortMessage.NAME, sms);
    }

}
