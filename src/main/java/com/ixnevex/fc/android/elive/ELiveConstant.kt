package com.ixnevex.fc.android.elive

import com.pelnelix.ventures.config.TMServerConfig
import com.pelnelix.ventures.devkit.TmDevkit

/**
 * The live room's fixed settings: the comment socket's host (fc_ws_host of the base config, read
 * through TmDevkit), the keys its frames are signed with, and the recharge page.
 */
object ELiveConstant {
    /** 评论长连接地址 */
    val WS_URL: String
        get() = TmDevkit.getInstance().wsHost

    /** 长连接签名的 app key 与密钥 */
    const val WS_APP_KEY = "elive"
    const val WS_SECRET_KEY = "REPLACE_WITH_WS_SECRET"

    /** 充值页 */
    val H5_RECHARGE: String
        get() = TMServerConfig.BASE_URL + "/live/h5/recharge"
}
