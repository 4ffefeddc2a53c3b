package com.quavovik.tm_own_find.event;

/**
 * 重新加载发现页布局
 */
public class RefreshDiscoverAdvancedLayoutEvent {
}
