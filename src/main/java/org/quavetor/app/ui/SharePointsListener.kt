/*
 * On a completed ShareSDK share, awards points by sending a Gson JsonObject to
 * PointApi.editPoints. The object holds the component, the extend value, a remark and
 * AppCookie.sharePoints. The cancel and error callbacks are empty, so only completed shares send
 * the request.
 */
package org.quavetor.app.ui

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.google.gson.JsonObject
import java.util.HashMap
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi

class SharePointsListener(private val outer: ShareAction) :
    PlatformActionListener {
    override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
        //分享成功
        val contentJson = JsonObject()
        contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
        contentJson.addProperty("extend", AppConfig.EXTEND)
        contentJson.addProperty("remarks", "分享增加积分")
        contentJson.addProperty("point", AppCookie.sharePoints)
        // The headers come from the context of outer's fragment, and both response callbacks are
        // empty, so success and failure alike change nothing here.
        PointApi.editPoints(AppConfig.getHeadersStr(outer.fragment.context), contentJson, object :
            DataResponse {
            override fun onFailer(error: String?) {}
            override fun onSuccess(content: String?) {
            }
        })

    }

    override fun onCancel(platform: Platform?, action: Int) {
    }

    override fun onError(platform: Platform?, action: Int, error: Throwable?) {
    }
}
