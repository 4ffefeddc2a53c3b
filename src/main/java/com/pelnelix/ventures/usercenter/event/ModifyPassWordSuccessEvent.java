package com.pelnelix.ventures.usercenter.event;

/**
 * 密码修改（或找回）成功：修改流程中的各个页面收到后关闭
 */
public class ModifyPassWordSuccessEvent {
}
