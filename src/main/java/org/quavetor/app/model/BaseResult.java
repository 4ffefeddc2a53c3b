/*
 * Holds a response's numeric code and its message text.
 */
package org.quavetor.app.model;

/**
 * 通用应答
 */
public class BaseResult {
    public int code;
    public String message;
}
