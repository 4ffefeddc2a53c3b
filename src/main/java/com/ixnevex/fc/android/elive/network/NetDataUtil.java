/*
 * Turns a failed request's Throwable into a user-facing message and an error code. getMessage
 * checks the exception types in order and falls back to a generic network message, and a null also
 * gets that fallback.
 */
package com.ixnevex.fc.android.elive.network;

import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public class NetDataUtil {

    public static String getMessage(Throwable t) {
        String msg = "网络开小差了";
        if (t instanceof HttpException) {
            msg = t.getMessage();
        } else if (t instanceof DataException) {
            msg = ((DataException) t).getErrorMsg();
        } else if (t instanceof SocketTimeoutException) {
            msg = "连接超时";
        } else if (t instanceof ConnectException) {
            msg = "连接失败";
        } else if (t instanceof JsonSyntaxException || t instanceof UnsupportedOperationException) {
            msg = "数据异常";
        }
        return msg;
    }

    public static int getErrorCode(Throwable t) {
        // Anything other than a DataException, null included, yields -1.
        int code = -1;
        if (t instanceof DataException) {
            code = ((DataException) t).getErrorCode();
        }
        return code;
    }
}
