/*
 * Integer codes and configuration strings shared by the login and share code: login types 1 to 3,
 * share-target codes in the tens and twenties, share-content kinds 1 to 3, and platform app ids
 * with Weibo OAuth settings. The app-id fields are not final, so they can be reassigned at run
 * time, and ShareDialog reads them each time it builds its grid.
 */
package com.pelnelix.ventures.share.login;

public class LoginConstant {

    /**
     * Login type codes; the share-content codes further down reuse the values 1 to 3, so the two
     * sets must never be told apart by value alone.
     */
    public static final int QQ_LOGIN = 1;
    public static final int WX_LOGIN = 2;
    public static final int WB_LOGIN = 3;

    /**
     * ShareDialog's default grid shows the two WeChat targets only while this is non-empty.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static String WB_APP_ID = "YOUR_WB_APP_ID";
    public static String WB_APP_URL = "http://api.weibo.com/oauth2/default.html";
    public static String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";
    /**
     * Comma-separated permission list, joined by string concatenation into one literal.
     */
    public static final String WB_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Share-target codes that ShareDialog passes to ShareTypeSelectListener.onTypeSelect.
     */
    public static final int WX_SESSION_SHARE = 11;// 微信好友
    public static final int WX_TIME_SHARE = 12;// 微信朋友圈
    public static final int QQ_SESSION_SHARE = 13;// QQ好友
    public static final int QQ_ZONE_SHARE = 14;// QQ空间
    public static final int WB_SHARE = 15;// 微博
    public static final int COPY = 21;// 复制
    public static final int COMPLAIN = 22;// 投诉
    public static final int WX_APP = 23;

    public static final int SHARE_LINK = 1;// 分享链接
    public static final int SHARE_TEXT = 2;// 分享文字
    public static final int SHARE_PIC = 3;// 分享图片


}
