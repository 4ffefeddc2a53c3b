/*
 * Generic response envelope; data holds the typed payload and stays null until set.
 */
package com.pelnelix.ventures.devkit.pojo;

/**
 * 接口返回的外层结构，data 为业务数据
 */
public class TResp<T> {

    public T data;
}
