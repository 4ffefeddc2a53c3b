package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The logged-in member as the H5 pages are told of it.
 */
public class WebUser {
    public int member_id;
    public String member_code;
    public String member_name;
    public String member_nickname;
    public String member_real_name;
    public String head_pic;
    public String mobile;
    public String token;
    public String device_code;
}
