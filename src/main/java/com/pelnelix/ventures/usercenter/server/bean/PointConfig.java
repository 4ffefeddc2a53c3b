/*
 * Reads point rules from a Gson JsonObject into plain fields. parsingData can be called again with
 * a later object: each field changes only when its key holds a usable value, and otherwise keeps
 * what it had, starting from false and 0. The six int fields from sex to qq are read the same way
 * as firstLogin.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 积分规则（会员信息的 point_config）：各项开关与奖励积分
 */
public class PointConfig {

    private boolean firstLoginSwitch;//首次登录奖励开关
    private int firstLogin;//首次登录奖励积分
    private boolean signSwitch;//签到开关
    private boolean perfectInformationSwitch;//完善资料奖励开关
    private int sex;
    private int birthday;
    private int mobile;
    private int wb;
    private int wx;
    private int qq;

    public void parsingData(JsonObject jsonObject) {
        // A null object leaves every field unchanged.
        if (jsonObject == null) {
            return;
        }
        firstLoginSwitch = getBoolean(jsonObject, "first_login_switch", firstLoginSwitch);
        firstLogin = getInt(jsonObject, "first_login", firstLogin);
        signSwitch = getBoolean(jsonObject, "sign_switch", signSwitch);
        perfectInformationSwitch = getBoolean(jsonObject, "perfect_information_switch", perfectInformationSwitch);
        sex = getInt(jsonObject, "sex", sex);
        birthday = getInt(jsonObject, "birthday", birthday);
        mobile = getInt(jsonObject, "mobile", mobile);
        wb = getInt(jsonObject, "wb", wb);
        wx = getInt(jsonObject, "wx", wx);
        qq = getInt(jsonObject, "qq", qq);
    }

    //开关可能是 true/false，也可能是 1/0
    private static boolean getBoolean(JsonObject jsonObject, String key, boolean old) {
        JsonElement element = jsonObject.get(key);
        // Missing keys, JSON null, objects and arrays all keep the old value.
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return old;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        // Any other primitive is true only when its text is exactly "1": the number 1 and the
        // string "1" give true, while 0, 2, 1.0 and the string "true" give false.
        return "1".equals(element.getAsString());
    }

    private static int getInt(JsonObject jsonObject, String key, int old) {
        JsonElement element = jsonObject.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return old;
        }
        try {
            // A number 3 or the string "3" gives 3; text such as "abc", or a boolean, makes
            // parsing throw NumberFormatException, and the old value is kept.
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return old;
        }
    }

    public boolean isFirstLoginSwitch() {
        return firstLoginSwitch;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public boolean isSignSwitch() {
        return signSwitch;
    }

    public boolean isPerfectInformationSwitch() {
        return perfectInformationSwitch;
    }

    public int getSex() {
        return sex;
    }

    public int getBirthday() {
        return birthday;
    }

    public int getMobile() {
        return mobile;
    }

    public int getWb() {
        return wb;
    }

    public int getWx() {
        return wx;
    }

    public int getQq() {
        return qq;
    }
}
