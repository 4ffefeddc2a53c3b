package com.ixnevex.tmkit.dev.track2.model;

/**
 * 统计上报的用户信息，由各模块从 TMUser 填入
 */
public class UserInfo {
    public String userCode;
    public String userName;
    public String realName;
    public String status;
    public String email;
    public String mobile;
    public String tel;
    public String headPic;
    public String deleted;
    public int sex;
}
