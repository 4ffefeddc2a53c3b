/*
 * Event object that carries a WeChat-bind result callback; the listener stays null until set.
 */
package com.pelnelix.ventures.event;

import com.pelnelix.ventures.tools.TMFunctionUtil;

/**
 * 请求绑定微信，结果回到 listener
 */
public class TMBindWeiXin {
    private TMFunctionUtil.BindWeiXinCallBack listener;

    public TMFunctionUtil.BindWeiXinCallBack getListener() {
        return listener;
    }

    public void setListener(TMFunctionUtil.BindWeiXinCallBack listener) {
        this.listener = listener;
    }
}
