/*
 * Keeps the process-wide Application and uses it to set up toasts, default refresh styles, page
 * state layouts and app status tracking. init must run before instance is read, since reading an
 * unset lateinit property throws.
 */
package org.quavetor.lib.context

import android.app.Application

import com.example.componentslib.R
import com.hss01248.pagestate.PageManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import org.quavetor.lib.utils.AppStatusTracker
import org.quavetor.lib.utils.ToastUtil

/**
 * 应用环境上下文
 */
object BaseApplication {

    /**
     * JvmName renames the generated getter to application(), which would otherwise clash with the
     * explicit getInstance() below.
     */
    @get:JvmName("application") lateinit var instance : Application

    fun getInstance(): Application = instance

    fun init(application: Application) {
        // Set first so the helpers started below can already read instance.
        this.instance = application
        // 初始化toast
        ToastUtil.init(application)

        initRefreshStyle()

        //页面状态管理器
        PageManager.initInApp(application, R.layout.layout_empty, R.layout.layout_loading, R.layout.layout_error)

        //后台切换监听
        AppStatusTracker.init(application)
    }


    // 初始化全局的下拉刷新控件样式
    private fun initRefreshStyle() {
        // 使用默认的下拉刷新控件样式以及效果
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout -> ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate) }
    }


}
