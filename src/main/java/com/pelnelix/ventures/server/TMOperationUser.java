/*
 * A setter-only holder. Its fields can only be read through reflection, and with field-name-based
 * JSON the snake_case names become the keys.
 */
package com.pelnelix.ventures.server;

/**
 * 运营服务登录后的用户（接口返回的 user_info），以 JSON 交给网页
 */
public class TMOperationUser {
    private String token;
    private String user_pic;
    private String point;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
