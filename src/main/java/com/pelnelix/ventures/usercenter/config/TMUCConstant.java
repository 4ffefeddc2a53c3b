/*
 * Groups the user center's fixed values into nested holder classes: integer codes sent to the
 * server for the login method and for the purpose of an SMS code, argument keys shared by a
 * fragment and whoever creates it, and a class name. All are compile-time constants, so other
 * modules copy them in at compile time, and changing one means rebuilding those callers.
 */
package com.pelnelix.ventures.usercenter.config;

/**
 * 用户中心常量：登录方式、验证码用途、页面参数
 */
public class TMUCConstant {

    //注册、登录时上报的渠道来源
    public static final String CANNEL_SROUCE = "android";

    /**
     * 登录方式（memberLogin 的 state）
     */
    public static class LoginType {
        //账号密码登录
        public static final int TYPE_LOGIN_BY_PASSWORD = 1;
        //手机验证码登录
        public static final int TYPE_LOGIN_BY_VALIDATE_CODE = 2;
        //验证码加密码登录
        public static final int TYPE_LOGIN_BY_DOUBLE = 3;
    }

    /**
     * 短信验证码用途（sendMsg 的 state）
     */
    public static class ValidateCodeType {
        //登录、注册、绑定手机
        public static final int TYPE_LOGIN = 1;
        //找回密码
        public static final int TYPE_FORGET_PASSWORD = 2;
        //修改密码
        public static final int TYPE_MODIFY_PASSWORD = 3;
        //更换手机：验证原手机
        public static final int TYPE_VALIDATE_ORIGINAL_MOBILE = 4;
        //更换手机：验证新手机
        public static final int TYPE_VALIDATE_NEW_MOBILE = 5;
    }

    /**
     * Fragment 参数名
     */
    public static class BundleParam {
        //是否显示返回按钮
        public static final String SHOW_BACK_BUTTON = "show_back_button";
        //个人中心功能列表（List<NewFunctionBean>）
        public static final String USER_CENTER_FUNCTION_LIST = "user_center_function_list";
    }

    /**
     * Holds the bottom navigation class as a string that is resolved by name at run time, so
     * renaming that class does not break compilation here.
     */
    public static class Config {
        //底部导航页的类名
        public static final String ACTIVITY_NAME_BOTTOM_NAV = "com.pelnelix.ventures.navigation.BottomNavigationActivity";
    }
}
