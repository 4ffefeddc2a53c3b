/*
 * Gson model of the code and msg in a send-code response; both are read-only.
 */
package com.pelnelix.ventures.bean;

/**
 * 发送验证码的返回
 */
public class TMValidateCode {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
