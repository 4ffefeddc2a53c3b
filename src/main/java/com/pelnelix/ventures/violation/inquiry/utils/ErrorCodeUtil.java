/*
 * Turns an error code string from the inquiry service into a Chinese message for display, checking
 * it against a fixed set of codes in a single if-else chain.
 */
package com.pelnelix.ventures.violation.inquiry.utils;

/**
 * error code
 */
public class ErrorCodeUtil {

    /**
     * Each test calls equals on the literal, so a null code is accepted and gets the unknown-error
     * default, as does any unlisted code. Example: "1012" gives the too-frequent message, while
     * "1002" falls through to the default.
     */
    public static String getErrorInfo(String errorCode) {
        String errorInfo = "未知异常";

        if ("1000".equals(errorCode)) {
            errorInfo = "系统故障";
        } else if ("1001".equals(errorCode)) {
            errorInfo = "传入参数不合法";
        } else if ("1003".equals(errorCode)) {
            errorInfo = "缺少查询所需信息";
        } else if ("1012".equals(errorCode)) {
            errorInfo = "频率太高";
        } else if ("1013".equals(errorCode)) {
            errorInfo = "交管接口网络异常";
        } else if ("1014".equals(errorCode)) {
            errorInfo = "交管接口正在繁忙";
        } else if ("1015".equals(errorCode)) {
            errorInfo = "交管接口暂时关闭";
        } else if ("1016".equals(errorCode)) {
            errorInfo = "不支持异地查询";
        } else if ("1020".equals(errorCode)) {
            errorInfo = "车辆不存在或信息错误";
        } else if ("1021".equals(errorCode)) {
            errorInfo = "发动机号错误";
        } else if ("1022".equals(errorCode)) {
            errorInfo = "车架号错误";
        } else if ("1030".equals(errorCode)) {
            errorInfo = "车牌不合法";
        } else if ("1031".equals(errorCode)) {
            errorInfo = "查询城市不支持或暂时关闭";
        } else if ("1032".equals(errorCode)) {
            errorInfo = "查询信息与查询条件接口要求不符";
        }
        return errorInfo;
    }

}
