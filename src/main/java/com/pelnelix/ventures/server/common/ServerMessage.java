/*
 * Holds login state for the whole process in static fields: a shop token, a login message, cached
 * user JSON, a point string and a TMOperationUser. getUserJson serializes the current user with
 * Gson, first creating an empty TMOperationUser if none is set. setPoint writes through to that
 * user, so a user must exist before it is called.
 */
package com.pelnelix.ventures.server.common;

import android.util.Log;

import com.google.gson.Gson;
import com.pelnelix.ventures.server.TMOperationUser;

public class ServerMessage {

    private static TMOperationUser tmOperationUser;

    public static TMOperationUser getTmOperationUser() {
        return tmOperationUser;
    }

    public static void setTmOperationUser(TMOperationUser tmOperationUser) {
        ServerMessage.tmOperationUser = tmOperationUser;
    }

    private static String serverToken = "";
    private static String loginMessage = "";
    private static String userJson = "";
    private static String point;

    public static String getLoginMessage() {
        return loginMessage;
    }

    public static void setLoginMessage(String loginMessage) {
        ServerMessage.loginMessage = loginMessage;
    }

    public static String getServerToken() {
        // Turns a URL-encoded equals sign back into "=", so a stored "abc%3D%3D" is returned as
        // "abc==". The stored value itself is left unchanged.
        return serverToken.replace("%3D", "=");
    }

    public static void saveShopToken(String token) {
        Log.i("saveToken", "saveShopToken: 保存了");
        serverToken = token;
    }

    public static void clearShopToken() {
        serverToken = "";
    }

    public static String getUserJson() {
        Gson gson = new Gson();
        if (tmOperationUser == null) {
            tmOperationUser = new TMOperationUser();
        }
        // The JSON is rebuilt from tmOperationUser on every call, so a value stored through
        // setUserJson is replaced by the next read.
        userJson = gson.toJson(tmOperationUser);
        return userJson;
    }

    public static void setUserJson(String userJson) {
        ServerMessage.userJson = userJson;
    }

    public static String getPoint() {
        return point;
    }

    public static void setPoint(String point) {
        Log.i("QWER", "setPoint: " + point);
        ServerMessage.point = point;
        // Requires a user to be set first, either by setTmOperationUser or by an earlier
        // getUserJson call.
        tmOperationUser.setPoint(point);
    }
}
