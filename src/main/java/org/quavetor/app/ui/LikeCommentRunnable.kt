/*
 * Runs after LikeCommentClick's delay: it raises the comment's like count, switches its icon,
 * sends a points request through PointApi and then shows a success toast.
 */
package org.quavetor.app.ui

import com.google.gson.JsonObject
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.receiver.PointApi
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft

class LikeCommentRunnable(private val click: LikeCommentClick) : Runnable {
    override fun run() {
        // The shown text is trimmed and parsed as an integer, so "12" becomes "13"; non-numeric
        // text throws NumberFormatException.
        click.rbLikeComment.text = (click.rbLikeComment.text.toString().trim().toInt() + 1).toString()
        click.rbLikeComment.drawableLeft(R.drawable.ic_liked)

        val contentJson = JsonObject()
        contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
        contentJson.addProperty("extend", AppConfig.EXTEND)
        contentJson.addProperty("remarks", "点赞评论增加积分")
        contentJson.addProperty("point", AppCookie.likePoints)
        // Headers are built from the fragment's context, and the outcome is handed to
        // LikeCommentResponse.
        PointApi.editPoints(AppConfig.getHeadersStr(click.fragment.context), contentJson,
                LikeCommentResponse())

        ToastUtil.showToast("点赞成功")
    }
}
