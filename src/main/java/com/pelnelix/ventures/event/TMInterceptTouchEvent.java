package com.pelnelix.ventures.event;

/**
 * 网页要求父容器是否拦截触摸，data 为 {"interceptTouch":true/false}
 */
public class TMInterceptTouchEvent {
    public String data;
}
