/*
 * Wraps any Serializable value so it can travel with a popup while the wrapper stays Serializable
 * itself; the value is fixed at construction.
 */
package com.pelnelix.ventures.activity.popup.bean;

import java.io.Serializable;

/**
 * 弹窗携带的任意数据，点击时原样交给 ActivityPopupClickListener
 */
public class ActivityPopupGeneric<T extends Serializable> implements Serializable {

    private final T data;

    public ActivityPopupGeneric(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
