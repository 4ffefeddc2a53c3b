/*
 * Declares the requests for start configuration, keyed configuration and update checks, each
 * reporting back through an RxStringCallback rather than a return value.
 */
package com.pelnelix.ventures.yskzhqsyiekh.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMAppAjaxModel {

    // 启动配置
    void getStartConfig(RxStringCallback callback);
    /**
     * Same request with an id, which the implementation sends as the id query parameter.
     */
    void getStartConfig(int id,RxStringCallback callback);
    //获取主副端点接口
    void getStartConfigNew(int id,RxStringCallback callback);
    //新的配置接口
    void getConfig(String key,RxStringCallback callBack);
    // 检查更新
    void checkUpdateClient( String version,String type, RxStringCallback callback);

}
