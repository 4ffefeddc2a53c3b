package com.pelnelix.ventures.usercenter.event;

/**
 * 收货地址已新增或修改：地址列表重新加载
 */
public class AddressSettingEvent {
}
