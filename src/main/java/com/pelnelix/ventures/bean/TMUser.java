/*
 * Gson model of a logged-in member. Its snake_case fields match the server keys, plus appName.
 * Most fields are read-only. Name, nickname, avatar, mobile, sex, birthday, token, create_time and
 * appName also have setters, which let callers change them after parsing.
 */
package com.pelnelix.ventures.bean;

/**
 * 登录用户，字段名与接口返回的 data 一致（Gson 按字段名解析与保存）
 */
public class TMUser {
    /**
     * A key missing from the response leaves numeric fields at 0 and strings at null.
     */
    private int member_id;
    private String member_code;
    private String member_name;
    private String member_nickname;
    private String member_real_name;
    private String head_pic;
    private String mobile;
    private String email;
    private String sex;
    private String birthday;
    private String site_code;
    /**
     * Filled from the login data; setToken replaces it in place.
     */
    private String token;
    private String qq;
    private String wx;
    private String wb;
    private int point;
    /**
     * status and deleted are integer values copied from the server as given.
     */
    private int status;
    private int deleted;
    /**
     * Stored as an int, so a value outside the int range makes Gson parsing throw.
     */
    private int create_time;
    /**
     * Gson matches on the field name is_first_login; the getter isIs_first_login follows the
     * JavaBean "is" prefix for booleans.
     */
    private boolean is_first_login;
    /**
     * Parsed from an "appName" key when the response has one; otherwise it stays null until set.
     */
    private String appName;

    public int getMember_id() {
        return member_id;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getMember_real_name() {
        return member_real_name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSite_code() {
        return site_code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQq() {
        return qq;
    }

    public String getWx() {
        return wx;
    }

    public String getWb() {
        return wb;
    }

    public int getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public boolean isIs_first_login() {
        return is_first_login;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
