package com.pelnelix.ventures.usercenter.event;

/**
 * 推送开关状态变化：个人中心重新同步开关
 */
public class RefreshPushStateEvent {
}
