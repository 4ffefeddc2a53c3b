/*
 * Holds the server base address and the relative endpoint paths used to build request URLs. Some
 * paths start with a slash and some do not. Under Retrofit's URL resolution, a leading slash
 * resolves against the host root and drops any path in the base, while a path without one resolves
 * against the base. Keep each path's form when editing it.
 */
package com.pelnelix.ventures.config;

public class TMServerConfig {
    /**
     * Non-final, so it can be reassigned. DevApi reads it once when it builds its single Retrofit
     * instance, and TmDevkit reads it once when its instance is constructed, so a later change
     * does not reach either of them.
     */
    public static String BASE_URL = "http://203.0.113.1";
    public static final String GET_CONFIG = "api/Appconf/getConfig";
    public static final String GET_CONFIGS = "/api/Configs/getConfigs";

    public static final String GET_UPLOAD_CONFIG = "/api/Upload/getUploadConfig";
    public static final String FILE_UPLOAD = "/api/Upload/fileUpload";

    //登录
    public static final String LOGIN = "member/login/memberLogin";
    //第三方登录
    public static final String LOGIN_THIRD = "/member/login/anotherLogin/";

    //登出
    public static final String LOGOUT = "member/login/memberLogout";

    //注销
    public static final String CANCELLATION = "member/login/memberCancel";

    //注册
    public static final String REGISTER = "member/login/register";

    public static final String UPDATE_MEMBER = "member/member/updateMember";

    public static final String UPDATE_PASS = "member/member/updatePass";

    public static final String GET_VERIFY_CODE = "/member/member/getVerify";

    public static final String GET_MEMBER_INFO_NEW = "/member/Member/getMemberInfo";

    public static final String CHECK_PASS = "member/member/checkPass";
    public static final String GET_VALIDATE_CODE = "member/member/sendMsg";
    public static final String SEND_MSG_V2 = "/member/member/sendMsgV2";
    public static final String CHECK_CODE = "member/member/checkCode";

    public static final String CHANGE_HEAD_PIC = "member/member/changeHeadPic";
    public static final String CHARGE = "mangrove/charge/add";

    public static final String GET_COLLECTION = "/member/Memberstar/getStarList/";
    public static final String ADD_COLLECTION = "/member/Memberstar/addStar/";
    public static final String DELETE_COLLECTION = "/member/Memberstar/deleteStar/";

    public static final String GET_HISTORY = "/member/Memberhistory/getHistoryList/";
    public static final String ADD_HISTORY = "/member/Memberhistory/addHistory/";
    public static final String DELETE_HISTORY = "/member/Memberhistory/deleteHistory/";

    public static final String GET_COMMENT2 = "/member/Membercomment/getCommentList/";
    /**
     * Both comment-list names hold the same path, so either one reaches the same endpoint.
     */
    public static final String GET_COMMENT = "/member/Membercomment/getCommentList/";
    public static final String ADD_COMMENT = "/member/Membercomment/addComment/";
    public static final String DELETE_COMMENT = "/member/Membercomment/deleteComment/";

    //get message
    public static final String GET_MESSAGE = "/api/Jpush/getPushList/";
    //read message
    public static final String READ_MESSAGE = "/api/Jpush/readPush/";
    //DELETE message
    public static final String DELETE_MESSAGE = "/api/Jpush/deletePush/";


}
