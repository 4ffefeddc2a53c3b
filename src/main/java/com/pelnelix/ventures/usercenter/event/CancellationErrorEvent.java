package com.pelnelix.ventures.usercenter.event;

/**
 * 账号注销失败
 */
public class CancellationErrorEvent {
}
