/*
 * Reads the stored user on every access through DiscloseApplication.instance, so
 * DiscloseApplication.init must run first.
 */
package org.quavetor.app.context

import com.pelnelix.ventures.bean.utils.TMSharedPUtil

/**
 * 当前登录用户（读取用户中心保存的用户与 token）
 */
object UserManager {

    private val user get() = TMSharedPUtil.getTMUser(DiscloseApplication.instance)

    /**
     * Login depends only on the token: a null or empty token means logged out.
     */
    fun isLogined(): Boolean = !TMSharedPUtil.getTMToken(DiscloseApplication.instance).isNullOrEmpty()

    val userId: String get() = user.member_id.toString()

    val nickname: String? get() = user.member_nickname ?: user.member_name

    val photo: String? get() = user.head_pic

    val channelId: String? get() = user.site_code
}
