package org.quavetor.app.event

/** 网络连接变化 */
class NetworkChangedEvent(val connected: Boolean)
