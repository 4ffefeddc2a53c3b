/*
 * Lists three connection states: connecting, connected and disConnect.
 */
package com.ixnevex.fc.android.elive.ws

/**
 * 长连接状态
 */
enum class WsStatus {
    connecting, connected, disConnect
}
