/*
 * Holds one shared login flag that starts as NO until setCurrentState changes it. getInstance
 * creates the instance on its first call and returns that same object afterwards.
 */
package com.pelnelix.ventures.usercenter.utils;

/**
 * @Description: 登录状态工具类
 */
public class LoginStateUtil {

    /**
     * This field is public, so code can also change it directly without calling setCurrentState.
     */
    public IS_LOGIN_STATE currentState=IS_LOGIN_STATE.NO;//没有登录

    public enum IS_LOGIN_STATE{
        YES,//登录
        NO//未登录
    }

    private static LoginStateUtil INSTANCE;

    private LoginStateUtil() {

    }

    public static LoginStateUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginStateUtil();
        }
        return INSTANCE;
    }

    public IS_LOGIN_STATE getCurrentState() {
        return currentState;
    }

    /**
     * 设置登录状态
     * @param yes
     */
    public void setCurrentState(IS_LOGIN_STATE yes) {
        this.currentState = yes;
    }
}
