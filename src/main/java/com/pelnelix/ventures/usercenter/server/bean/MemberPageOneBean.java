/*
 * Holds the member page config response. The data value string needs a second parse of its own,
 * code and msg come alongside it, and data stays null when the response leaves it out.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 个人中心页面配置（/api/Memberpage/getMemberpageOne）：data.value 是功能列表的 JSON 文本
 */
public class MemberPageOneBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
