/*
 * Generic response envelope holding a status code, a message and a typed payload.
 */
package com.pelnelix.ventures.qrcode.pojo;

public class TResult<T> {

    public int code;
    public String msg;
    public T data;
}
