/*
 * Saves and reads one auth code per plate in its own shared-preferences file, keyed "auth_" plus
 * the plate id, e.g. plate 12 uses key "auth_12". Saving again for the same plate overwrites the
 * earlier code.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;

import com.pelnelix.ventures.tools.TMSharedP;

public class AuthCodeUtils {

    private static final String SP_NAME = "tm_qing_news_auth";

    public static void saveCode(Context context,int plateId, String code){
        String key = "auth_" + plateId;
        TMSharedP.putString(context,SP_NAME,key,code);
    }

    public static String getCode(Context context,int plateId) {
        String key = "auth_" + plateId;
        return TMSharedP.getString(context,SP_NAME,key);
    }

}
