/*
 * Holds the per-track subscription options: whether to keep a chosen layer, whether to subscribe
 * selectively, the profile and whether it is subscribed. The fields are protected, so subclasses
 * or code in this package can set the profile and its subscribed flag that this class only
 * returns.
 */
package com.qiniu.droid.rtc;

/**
 * 音视频订阅配置类
 */
public class QNTrackSubConfiguration {
    protected boolean mMaintainLayer;
    protected boolean mChooseToSub;
    protected QNTrackProfile mProfile;
    protected boolean mProfileSubscribed;

    /**
     * 设置视频订阅策略为指定层订阅时是否保持该层画面质量和帧率不变
     *
     * @return 是否保持订阅层
     */
    public boolean isMaintainLayer() {
        return mMaintainLayer;
    }

    public void setMaintainLayer(boolean maintainLayer) {
        this.mMaintainLayer = maintainLayer;
    }

    public void setChooseToSub(boolean chooseToSub) {
        this.mChooseToSub = chooseToSub;
    }

    public boolean isChooseToSub() {
        return mChooseToSub;
    }

    public QNTrackProfile getProfile() {
        return mProfile;
    }

    public boolean isProfileSubscribed() {
        return mProfileSubscribed;
    }
}
