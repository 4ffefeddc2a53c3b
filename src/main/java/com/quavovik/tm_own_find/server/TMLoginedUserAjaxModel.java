package com.quavovik.tm_own_find.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * 发现页（二级页面）的接口；结果经回调异步返回
 */
public interface TMLoginedUserAjaxModel {

    //二级页面布局（pageID 为空时为首页）
    void getAdvancedLayoutInfo(String pageID, RxStringCallback callback);

    //定位处的天气
    void getWeather(int type, double latitude, double longitude, RxStringCallback callback);

    //最近使用的服务
    void getHistoryApp(int memberId, RxStringCallback callback);

    //保存最近使用的服务 {member_id, history}
    void setHistoryApp(String historyJson, RxStringCallback callback);

    //轮播是否显示
    void getBannerShow(RxStringCallback callback);
}
