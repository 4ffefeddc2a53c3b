package com.pelnelix.ventures.usercenter.event;

/**
 * 账号注销完成
 */
public class CancellationDoneEvent {
}
