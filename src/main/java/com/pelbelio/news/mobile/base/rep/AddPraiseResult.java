package com.pelbelio.news.mobile.base.rep;

/**
 * Reply to a like: the new like's id.
 */
public class AddPraiseResult {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String like_id;

        public String getLike_id() {
            return like_id;
        }
    }
}
