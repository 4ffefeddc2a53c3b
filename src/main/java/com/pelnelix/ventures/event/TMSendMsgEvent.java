/*
 * Event object carrying a phone number and the callback for the verification-code result. Both
 * fields are plain properties and stay null until set.
 */
package com.pelnelix.ventures.event;

import com.pelnelix.ventures.tools.TMFunctionUtil;

/**
 * 请求给手机号发送验证码，结果回到 msgCallBack
 */
public class TMSendMsgEvent {
    private String mobile;
    private TMFunctionUtil.MsgCallBack msgCallBack;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public TMFunctionUtil.MsgCallBack getMsgCallBack() {
        return msgCallBack;
    }

    public void setMsgCallBack(TMFunctionUtil.MsgCallBack msgCallBack) {
        this.msgCallBack = msgCallBack;
    }
}
