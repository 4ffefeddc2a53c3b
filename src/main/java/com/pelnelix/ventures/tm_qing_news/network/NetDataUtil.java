/*
 * Turns an error from a network call into a user-facing message and a numeric code by testing the
 * throwable's type in order, with a generic message as the fallback.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public class NetDataUtil {

    public static String getMessage(Throwable throwable) {
        String er;
        // Retrofit builds this message from the status code and reason, e.g. HTTP 404 Not Found.
        if (throwable instanceof HttpException) {
            er = throwable.getMessage();
        } else if (throwable instanceof DataException) {
            er = ((DataException) throwable).getErrorMsg();
        } else if (throwable instanceof SocketTimeoutException) {
            er = "连接超时";
        } else if (throwable instanceof ConnectException) {
            er = "连接失败";
        } else if (throwable instanceof JsonSyntaxException || throwable instanceof UnsupportedOperationException) {
            //解析出错或转换失败
            er = "数据异常";
        } else {
            er = "网络开小差了";
        }
        return er;
    }

    public static int getErrorCode(Throwable throwable) {
        if (throwable instanceof DataException) {
            return ((DataException) throwable).getErrorCode();
        }
        // Every non-DataException, HTTP failures and timeouts included, maps to -1.
        return -1;
    }

}
