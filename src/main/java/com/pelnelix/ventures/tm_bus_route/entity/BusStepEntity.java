/*
 * Holds one transfer step of an AMap bus route together with a flag for whether its list of passed
 * stations is shown expanded; a plain holder with getters and setters.
 */
package com.pelnelix.ventures.tm_bus_route.entity;

import com.amap.api.services.route.BusStep;

/**
 * 换乘方案的一步，连同它的途经站列表是否展开
 */
public class BusStepEntity {

    private BusStep busStep;
    private boolean visible;

    public BusStep getBusStep() {
        return busStep;
    }

    public void setBusStep(BusStep busStep) {
        this.busStep = busStep;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
