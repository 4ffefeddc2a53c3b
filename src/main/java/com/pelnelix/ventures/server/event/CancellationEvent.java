/*
 * Wraps the parsed result map. Gson reads untyped JSON numbers as Double, so a 1 arrives as 1.0.
 */
package com.pelnelix.ventures.server.event;

import com.google.gson.internal.LinkedTreeMap;

/**
 * 运营服务注销结果：account_delete、order_delete 为 1 表示可注销
 */
public class CancellationEvent {
    private LinkedTreeMap<String, Double> map;

    public LinkedTreeMap<String, Double> getMap() {
        return map;
    }

    public void setMap(LinkedTreeMap<String, Double> map) {
        this.map = map;
    }
}
