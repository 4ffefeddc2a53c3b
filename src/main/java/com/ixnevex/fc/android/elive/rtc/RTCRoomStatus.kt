/*
 * The three steps of a co-host request: idle, waiting for the host, and connected.
 */
package com.ixnevex.fc.android.elive.rtc

/**
 * 连麦申请的状态：空闲、等待主播接受、已接受（在连麦中）
 */
enum class RTCRoomStatus {
    IDLE, WAIT_ACCEPT, ACCEPTED
}
