package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * 用户中心中不需要登录的接口；结果经回调异步返回
 */
public interface TMUserAjaxModel {

    //第三方登录（需要绑定手机）
    void thirdLogin(String commentJson, RxStringCallback callback);

    //第三方登录
    void thirdLoginNotRequestPhone(String commentJson, RxStringCallback callback);

    //免责声明等文章
    void getReliefArticle(RxStringCallback callback);

    //个人中心背景图
    void getBackground(RxStringCallback callback);

    //广告列表
    void getAdvList(RxStringCallback callback);

    //个人中心配置（含灰色开关 appPlaster）
    void getConfigs(RxStringCallback callback);

    //邀请配置
    void getInviteConfigs(RxStringCallback callback);

    //发送验证码（带图形验证码）
    void sendMsgV2(String json, RxStringCallback callback);

    //单位邀请码
    void getUnitInviteCode(String json, RxStringCallback callback);

    //检查更新
    void checkUpdateClient(String version, String type, RxStringCallback callback);

    //首页弹窗列表
    void getPopupList(String popupJson, RxStringCallback callback);

    //首次打开上报下载量
    void addDownload(String type, RxStringCallback callback);

    //个人中心页面配置
    void getMemberPageOne(RxStringCallback callback);
}
