/*
 * Gson models for the messages sent over the long connection. Each class starts with its type
 * field set (ping, bind, send_to_group) and its remaining fields null. With Gson's default
 * settings null fields are left out of the JSON, so only the fields set before serialising are
 * sent. BindImgTxtModel adds nothing to BindModel and serialises the same fields, type "bind"
 * included.
 */
package com.ixnevex.fc.android.elive.ws

import com.google.gson.annotations.SerializedName

/**
 * 心跳
 */
class PingModel {
    @SerializedName("type")
    var type = "ping"

    @SerializedName("time")
    var time: String? = null

    @SerializedName("authorization")
    var authorization: String? = null
}

/**
 * 绑定：把连接（client_id）加入直播间的组
 */
open class BindModel {
    @SerializedName("type")
    var type = "bind"

    @SerializedName("client_id")
    var clientId: String? = null

    @SerializedName("from_id")
    var fromId: String? = null

    @SerializedName("group")
    var group: String? = null

    @SerializedName("time")
    var time: String? = null

    @SerializedName("authorization")
    var authorization: String? = null
}

/**
 * 绑定图文直播的组
 */
class BindImgTxtModel : BindModel()

/**
 * 发给组内所有连接的消息；data 为 URL 编码的 JSON
 */
class SendModel {
    @SerializedName("type")
    var type = "send_to_group"

    @SerializedName("from_id")
    var fromId: String? = null

    @SerializedName("group")
    var group: String? = null

    @SerializedName("time")
    var time: String? = null

    @SerializedName("authorization")
    var authorization: String? = null

    @SerializedName("data")
    var data: String? = null
}
