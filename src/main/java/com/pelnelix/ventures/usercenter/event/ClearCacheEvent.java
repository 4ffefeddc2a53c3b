package com.pelnelix.ventures.usercenter.event;

/**
 * 缓存已清除：功能列表刷新缓存大小
 */
public class ClearCacheEvent {
}
