/*
 * Event object that carries the caller's share callback together with the chosen share type code
 * to whoever receives it.
 */
package com.pelnelix.ventures.share.event;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * 选择了分享平台：带着调用方的回调和所选分享类型（LoginConstant 的分享码）
 */
public class WeixinShareEvent {

    private PlatformActionListener platformActionListener;
    /**
     * Defaults to 0 when unset, and the listener defaults to null.
     */
    private int mSelectType;

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public int getmSelectType() {
        return mSelectType;
    }

    public void setmSelectType(int mSelectType) {
        this.mSelectType = mSelectType;
    }
}
