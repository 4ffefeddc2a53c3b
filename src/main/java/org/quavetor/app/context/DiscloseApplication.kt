/*
 * Stores the Application for later lookups and starts BaseApplication; init must run before
 * instance is read.
 */
package org.quavetor.app.context

import android.app.Application
import org.quavetor.lib.context.BaseApplication

/**
 * 报料模块的应用环境：模块入口首次打开时初始化
 */
object DiscloseApplication {

    lateinit var instance: Application

    fun init(application: Application) {
        instance = application
        BaseApplication.init(application)
    }
}
