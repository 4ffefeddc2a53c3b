package com.pelnelix.ventures.usercenter.event;

/**
 * 会员积分变化：个人中心刷新积分显示
 */
public class MemberPointChangeEvent {
}
