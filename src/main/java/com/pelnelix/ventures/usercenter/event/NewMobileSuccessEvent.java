package com.pelnelix.ventures.usercenter.event;

/**
 * 更换手机号成功：更换流程中的各个页面收到后关闭
 */
public class NewMobileSuccessEvent {
}
