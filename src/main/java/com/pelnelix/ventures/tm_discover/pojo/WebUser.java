/*
 * Carries the signed-in user's profile, token and device code for the web page; unset strings stay
 * null and member_id stays 0.
 */
package com.pelnelix.ventures.tm_discover.pojo;

/**
 * 交给网页的登录用户（getTMUser）
 */
public class WebUser {
    public String head_pic;
    public String member_code;
    public int member_id;
    public String member_name;
    public String member_nickname;
    public String member_real_name;
    public String mobile;
    public String token;
    public String device_code;
}
