/*
 * Maps an error code string to a Chinese message for the user, using a chain of exact string
 * comparisons.
 */
package com.pelnelix.ventures.express.utils;

public class ErrorCodeUtil {

    public static String getErrorInfo(String errorCode){
        // This fallback is returned for null and for any code not listed below. Calling equals on
        // the literal, not on errorCode, keeps a null code from throwing.
        String errInfo = "未知异常";
        // The 2036xx codes cover vehicle and city query failures. The 100xx codes below cover
        // request key, OPENID, IP, rate limit, internal error and interface status problems.
        if("203603".equals(errorCode)){
            errInfo = "网络错误请重试";
        }else if("203606".equals(errorCode)){
            errInfo = "车辆信息错误";
        }else if("203607".equals(errorCode)){
            errInfo = "车架号发动机号车牌号错误";
        }else if("203608".equals(errorCode)){
            errInfo = "您好,你所查询的城市正在维护或未开通查询";
        }else if("203609".equals(errorCode)){
            errInfo = "内部错误";
        }else if("10001".equals(errorCode)){
            errInfo = "错误的请求KEY";
        }else if("10002".equals(errorCode)){
            errInfo = "该KEY无请求权限";
        }else if("10003".equals(errorCode)){
            errInfo = "KEY过期";
        }else if("10004".equals(errorCode)){
            errInfo = "错误的OPENID";
        }else if("10005".equals(errorCode)){
            errInfo = "应用未审核超时，请提交认证";
        }else if("10007".equals(errorCode)){
            errInfo = "未知的请求源";
        }else if("10008".equals(errorCode)){
            errInfo = "被禁止的IP";
        }else if("10009".equals(errorCode)){
            errInfo = "被禁止的KEY";
        }else if("10011".equals(errorCode)){
            errInfo = "当前IP请求超过限制";
        }else if("10012".equals(errorCode)){
            errInfo = "请求超过次数限制";
        }else if("10013".equals(errorCode)){
            errInfo = "测试KEY超过请求限制";
        }else if("10014".equals(errorCode)){
            errInfo = "系统内部异常";
        }else if("10020".equals(errorCode)){
            errInfo = "接口维护";
        }else if("10021".equals(errorCode)){
            errInfo = "接口停用";
        }
        // Only the first matching branch applies, so each code maps to exactly one message.
        return errInfo;
    }
}
