package com.pelnelix.ventures.event;

/**
 * 原生处理完后回给网页插件的结果：result 0 成功、1 失败，message 为返回内容
 */
public class TMCallBackMessageEvent {
    public String action;
    public int result;
    public String message;
}
