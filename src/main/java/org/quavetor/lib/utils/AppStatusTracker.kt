/*
 * Tracks whether the app is in the foreground by counting started minus stopped activities, and
 * mirrors activity creation and destruction into ActivityStack. The single instance is built by
 * init, and its constructor registers it with the Application, so callbacks only arrive after init
 * runs.
 */
package org.quavetor.lib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 应用的生命周期
 */
class AppStatusTracker private constructor(application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Starts as STATUS_FORCE_KILLED; nothing in this class changes it, so only outside code can
     * set another status.
     */
    var appStatus = STATUS_FORCE_KILLED

    private var activeCount: Int=0
    private var isForeground: Boolean = false

    private fun setForeground(isForeground:Boolean){
        this.isForeground = isForeground
    }

    fun isForeground ():Boolean {
        return isForeground

    }
    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activeCount++
    }

    override fun onActivityResumed(activity: Activity) {
        isForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Example: A started (1), B started (2), A stopped (1) keeps the app in the foreground; B
        // stopped (0) marks it as background. It is marked foreground again only on the next
        // resume.
        activeCount--
        if (activeCount == 0) {
            isForeground = false
        }
    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.remove(activity)
    }

    companion object {

        @Volatile
        var instance: AppStatusTracker? = null
            get() {
                return field
            }
            private set(value) {
                field = value
            }

        /**
         * 被强杀
         */
        val STATUS_FORCE_KILLED = 101
        /**
         * 退出登录
         */
        val STATUS_LOGOUT = 102
        /**
         * 被踢下线
         */
        val STATUS_KICK_OUT = 103

        fun init(application: Application) {
            instance = AppStatusTracker(application)
        }


    }
}
