/*
 * Gson target for the common response envelope. The fields are filled reflectively and only read
 * afterwards, so an absent code stays 0 and absent strings or data stay null.
 */
package com.pelnelix.ventures.api;

/**
 * 接口统一返回：{"code":200,"msg":"...","data":...}。code 200 为成功，501 起为登录失效
 */
public class TMResponse {
    private int code;
    private String msg;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
