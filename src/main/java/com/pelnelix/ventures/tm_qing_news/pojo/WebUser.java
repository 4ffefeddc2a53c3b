package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * The signed-in user as the page's script reads it.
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
