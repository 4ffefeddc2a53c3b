/*
 * Wraps one OkHttp WebSocket at a time. connect opens the socket, and its events go to the inner
 * listener, which routes every open, message, failure and close into statusChange. statusChange
 * stores the new status, tells the status listener about changes, and while connected schedules a
 * delayed ping on the Handler, so each incoming frame pushes the heartbeat back. Ping, bind and
 * send payloads all carry a timestamp in seconds plus an authorization that sign derives from it.
 */
package com.ixnevex.fc.android.elive.ws

import android.os.Handler
import android.text.TextUtils

import com.google.gson.Gson
import com.ixnevex.fc.android.elive.ELiveConstant
import com.ixnevex.fc.android.elive.utils.LogUtils

import java.net.URLEncoder
import java.util.Locale

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

class WsClient {

    private val mTag = "WsClient"

    private var mWebSocket: WebSocket? = null
    private var mOnStatusChangeListener: ((WsStatus) -> Unit)? = null
    private var mOnMessageListener: ((String) -> Unit)? = null
    /**
     * Heartbeat interval in milliseconds: 10000 means a ping about every 10 seconds while
     * connected.
     */
    private val PING_TIME = 10000L

    private val mOkClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    private val mWebHandler: WebSocketHandler by lazy {
        WebSocketHandler()
    }

    /**
     * 当前的网络连接状态
     */
    private var mStatus = WsStatus.disConnect

    /**
     * Holds the result of close() on the last socket closed from this side; onFailure passes it on
     * so that failures after such a close do not notify the status listener.
     */
    private var mInitiativeClose = false
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper, and ping
     * tasks run on that thread.
     */
    private val mHandler = Handler()
    private val mGson = Gson()

    /**
     * Any existing socket is closed first so that only the newest socket is tracked; status is
     * connecting until onOpen reports connected.
     */
    fun connect(ws: String): WebSocket {
        if (mWebSocket != null) {
            close()
        }
        // Reset so that failures of the new socket are reported again.
        mInitiativeClose = false
        mStatus = WsStatus.connecting
        val request = Request.Builder().url(ws).build()
        val webSocket = mOkClient.newWebSocket(request, mWebHandler)
        mWebSocket = webSocket
        return webSocket
    }

    fun close() {
        mHandler.removeCallbacks(mPingTask)
        mWebSocket?.also {
            // close returns true only if this call started a graceful shutdown with code 1000;
            // false if the socket was already closing or closed.
            mInitiativeClose = it.close(1000, "manual close")
            mWebSocket = null
        }

    }

    fun send(text: String) {
        mWebSocket?.also {
            val sendSter = it.send(text)
            LogUtils.e(mTag, "send succeed $sendSter")
        }
    }

    fun sendByBase64(text: String?) {
        mWebSocket?.also {
            // If encoding yields null, nothing is sent.
            val encoded = Base64Helper.encode2String(text) ?: return
            val sendSter = it.send(encoded)
            LogUtils.e(mTag, "send succeed $sendSter")
        }
    }

    fun ping() {
        LogUtils.e(mTag, "startPing")

        mWebSocket?.also {
            // Returning here leaves no ping scheduled, so the heartbeat stays stopped until
            // statusChange sees connected again.
            if (status != WsStatus.connected) return
            val time = (System.currentTimeMillis() / 1000).toString()
            val authorization = sign(time)
            val pingModel: PingModel = PingModel().also { model ->
                model.time = time
                model.authorization = authorization
            }
            val json = mGson.toJson(pingModel)
            val sendSter = it.send(Base64Helper.encode2String(json))
            LogUtils.e(mTag, "ping succeed $sendSter")
            // Each ping schedules the next one, and statusChange cancels and re-posts it whenever
            // a frame arrives.
            mHandler.postDelayed(mPingTask, PING_TIME)
        }
    }

    private val mPingTask = Runnable {
        ping()
    }

    /**
     * Example: userId null and liveId 42 give fromId "0" and group "live_42".
     */
    fun createBindData(userId: Int?, clientId: String?, liveId: Long): BindModel {
        val time = (System.currentTimeMillis() / 1000).toString()
        val authorization = sign(time)

        return BindModel().apply {
            this.clientId = clientId
            this.fromId = (userId ?: 0).toString()
            this.group = "live_$liveId"
            this.time = time
            this.authorization = authorization
        }
    }

    /**
     * Same as createBindData except the group, for example "live_imagetext_42" for liveId 42.
     */
    fun createImgTxtBindData(userId: Int?, clientId: String?, liveId: Long): BindImgTxtModel {
        val time = (System.currentTimeMillis() / 1000).toString()
        val authorization = sign(time)

        return BindImgTxtModel().apply {
            this.clientId = clientId
            this.fromId = (userId ?: 0).toString()
            this.group = "live_imagetext_$liveId"
            this.time = time
            this.authorization = authorization
        }
    }

    /**
     * obj is turned into JSON and URL-encoded as UTF-8 into data, and a null obj leaves data null;
     * any exception makes the method return null.
     */
    fun createSendModel(obj: Any?, userId: Int?, liveId: Long): String? {

        try {
            val data = if (obj != null) {
                URLEncoder.encode(mGson.toJson(obj), "UTF-8")
            } else {
                null
            }
            val time = (System.currentTimeMillis() / 1000).toString()
            val authorization = sign(time)

            return mGson.toJson(SendModel().apply {
                this.authorization = authorization
                this.fromId = (userId ?: 0).toString()
                this.group = "live_$liveId"
                this.time = time
                this.data = data
            })
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * For time "123" the signed text is "router:||time:123", lowercased. The HMAC result is then
     * Base64-encoded and prefixed with the app key and a colon.
     */
    private fun sign(time: String): String {
        val format = String.format("router:||time:%s", time)
        // SHA1算法后再进行base64加密
        val keyword = format.toLowerCase(Locale.CHINESE)
        val res = HmacHelper.encryptHmacToString(HmacType.HMACS_HA1, keyword, ELiveConstant.WS_SECRET_KEY)
        return "${ELiveConstant.WS_APP_KEY}:${Base64Helper.encode2String(res)}"
    }

    /**
     * 获取当前的连接状态
     */
    val status: WsStatus
        get() = mStatus

    fun setOnStatusChangeListener(listener: (WsStatus) -> Unit) {
        mOnStatusChangeListener = listener
    }

    fun setOnMessageListener(listener: (String) -> Unit) {
        mOnMessageListener = listener
    }

    /**
     * Pending pings are always cancelled first, so at most one stays queued, and it is re-posted
     * only for connected.
     */
    private fun statusChange(newStatus: WsStatus, initiativeClose: Boolean = false) {
        mHandler.removeCallbacks(mPingTask)
        if (newStatus != mStatus) {
            mStatus = newStatus
            if (!initiativeClose) {
                mOnStatusChangeListener?.invoke(newStatus)
            }
        }
        // 连接正常时重新计时心跳
        if (newStatus == WsStatus.connected) {
            mHandler.postDelayed(mPingTask, PING_TIME)
        }
    }

    private inner class WebSocketHandler : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            statusChange(WsStatus.connected, false)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            t.printStackTrace()
            // Callbacks from a socket that a newer connect has replaced are ignored.
            if (mWebSocket != null && webSocket !== mWebSocket) return
            statusChange(WsStatus.disConnect, mInitiativeClose)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            // Answers the peer's close frame to finish the closing handshake before the reference
            // is cleared.
            webSocket.close(1000, null)
            if (mWebSocket != null && webSocket !== mWebSocket) return
            mWebSocket = null
            statusChange(WsStatus.disConnect, false)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            // Any text frame counts as proof of life and restarts the heartbeat timer; empty text
            // is not passed to the message listener.
            statusChange(WsStatus.connected)
            if (!TextUtils.isEmpty(text)) {
                mOnMessageListener?.invoke(text)
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            // Binary frames only refresh the heartbeat and are not forwarded.
            statusChange(WsStatus.connected)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            if (mWebSocket != null && webSocket !== mWebSocket) return
            // After a manual close() mWebSocket is null, so this check passes and the status
            // listener is told about the disconnect if the status changes.
            statusChange(WsStatus.disConnect)
        }
    }
}
