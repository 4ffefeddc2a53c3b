/*
 * Declares one request that sends a JSON log record, reporting through an RxStringCallback.
 */
package com.pelnelix.ventures.yskzhqsyiekh.server;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMAppAjaxModelMonitor {
    //服务器打印日志
    void addMonitorApplog(JsonObject request, RxStringCallback callBack);
}
