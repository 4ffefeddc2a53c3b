/*
 * Keeps a process-wide stack of live activities so code can reach the top one, look one up by
 * exact class, or finish one, several or all of them. Entries are pushed and removed from
 * lifecycle callbacks. The stack is created lazily by add or remove, so top, finish and finishAll
 * throw through !! if neither has run yet.
 */
package org.quavetor.lib.utils

import android.app.Activity

import java.util.Stack

object ActivityStack {

    //activity栈
    private var activityStack: Stack<Activity>? = null

    /**
     * 添加Activity到堆栈
     */
    fun add(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * 从堆栈移除Activity
     */
    fun remove(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.remove(activity)
    }

    /**
     * 获取栈顶的activity
     */
    fun top(): Activity {
        // Returns the most recently added activity; lastElement throws if the stack is empty.
        return activityStack!!.lastElement()
    }

    /**
     * 结束当前[Activity](单个)
     */
    fun finish() {
        val activity = activityStack!!.lastElement()
        finish(activity)
    }

    /**
     * 结束指定[Activity](单个)
     */
    fun finish(activity: Activity?) {
        // An activity that is already finishing stays in the stack until its destroy callback
        // calls remove.
        if(activity!=null && !activity.isFinishing){
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * 根据指定类名 结束[Activity]
     */
    fun finish(cls: Class<*>) {
        val iterator = activityStack!!.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity.javaClass == cls) {
                finish(activity)
                // Only the first exact-class match, counting from the oldest entry, is finished.
                // Breaking here also stops the iterator from advancing after the stack was
                // changed.
                break
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAll() {
        var i = 0
        val size = activityStack!!.size
        // Loops by index over the size read beforehand. Entries are not removed inside the loop,
        // so the indices stay valid, and the stack is cleared once at the end.
        while (i < size) {
            val activity: Activity? = activityStack!![i]
            if (activity != null && !activity.isFinishing) {
                activity.finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    /**
     * 根据类名获取指定activity
     */
    fun getActivity(cls: Class<*>): Activity? {
        if (activityStack != null)
            for (activity in activityStack!!) {
                if (activity.javaClass == cls) {
                    return activity
                }
            }
        return null
    }

    /**
     * 应用程序退出
     */
    fun appExit() {
        try {
            finishAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
