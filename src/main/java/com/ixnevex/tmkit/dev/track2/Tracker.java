package com.ixnevex.tmkit.dev.track2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixnevex.tmkit.dev.track2.model.UserInfo;

/**
 * 行为统计：记录各模块交给它的事件（点击、点赞、收藏、分享、浏览、播放……），
 * 每条带上模块名、频道、附加值、当前用户和基础配置给出的统计 id
 */
public class Tracker {
    private static final String TAG = "Tracker";
    private static final String SP_NAME = "tm_track";
    private static final String KEY_DEVICE = "device_uuid";

    private static Tracker instance;

    private String appId;
    private String deviceUUID;
    private UserInfo user;

    /**
     * 统计 id 来自基础配置，可为 null；设备标识生成一次后存在本地
     */
    public static synchronized void init(Context context, String trackId) {
        Tracker tracker = getInstance();
        tracker.appId = trackId;
        if (context != null) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String uuid = sp.getString(KEY_DEVICE, null);
            if (uuid == null) {
                uuid = TrackUtils.createUUID();
                sp.edit().putString(KEY_DEVICE, uuid).apply();
            }
            tracker.deviceUUID = uuid;
        }
    }

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * 一条事件写入统计日志，带上统计 id、设备标识和当前用户
     */
    void track(String action, String module, String channel, String extra) {
        String userCode = user == null ? null : user.userCode;
        Log.i(TAG, "app=" + appId + " device=" + deviceUUID + " user=" + userCode
                + " action=" + action + " module=" + module + " channel=" + channel + " extra=" + extra);
    }

    public void like(String module, String channel, String extra) {
        track("like", module, channel, extra);
    }

    public void disLike(String module, String channel, String extra) {
        track("disLike", module, channel, extra);
    }

    public void collect(String module, String channel, String extra) {
        track("collect", module, channel, extra);
    }

    public void disCollect(String module, String channel, String extra) {
        track("disCollect", module, channel, extra);
    }

    public void showItem(String module, String channel, String extra) {
        track("showItem", module, channel, extra);
    }

    public void showDetail(String module, String channel, String uuid) {
        track("showDetail", module, channel, uuid);
    }

    public void disDetail(String module, String channel, String uuid) {
        track("disDetail", module, channel, uuid);
    }

    public void share(String module, String channel, String from, String extra) {
        track("share", module, channel, extra + " from=" + from);
    }

    public void addComment(String module, String channel, String extra) {
        track("addComment", module, channel, extra);
    }

    public void complaint(String module, String channel, String extra) {
        track("complaint", module, channel, extra);
    }

    public void playVideo(String module, String channel, String playId) {
        track("playVideo", module, channel, playId);
    }

    public void stopVideo(String module, String channel, String playId) {
        track("stopVideo", module, channel, playId);
    }

    public void videoInFull(String module, String channel, String playId) {
        track("videoInFull", module, channel, playId);
    }

    public void videoOutFull(String module, String channel, String playId) {
        track("videoOutFull", module, channel, playId);
    }
}
