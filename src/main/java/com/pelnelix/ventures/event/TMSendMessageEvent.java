package com.pelnelix.ventures.event;

/**
 * 网页通过插件向原生发送的消息：action 为方法名，message 为 JSON 参数
 */
public class TMSendMessageEvent {
    public String action;
    public String message;
}
