package org.quavetor.lib.event

/**
 * 网络连接失败事件：请求遇到 ConnectException 时发出
 */
class ConnectedFailedEvent
