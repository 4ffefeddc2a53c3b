/*
 * Base dialog fragment whose show and dismiss paths tolerate state loss. show adds the fragment
 * only when it is not already added, not marked showing, and its activity is not finishing.
 * dismiss goes through dismissAllowingStateLoss with exceptions caught. The isShowing flag is set
 * in show and cleared on dismiss or cancel. The no-title and touch-outside settings are stored and
 * applied once the dialog exists.
 */
package org.quavetor.lib.ui

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.Window

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class BaseDialogFragment : DialogFragment() {

    protected var hostActivity: Activity? = null
    protected lateinit var eventBus: EventBus
    protected lateinit var okApplication: Application
    protected var isShowing: Boolean = false
    private var noTitle: Boolean = false
    private var cancelableOnTouchOutside = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = activity
        // This assumes the fragment is attached, since the host activity is dereferenced with !!.
        okApplication = hostActivity!!.application
        eventBus = EventBus.getDefault().also { it.register(this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        eventBus.unregister(this)
    }

    override fun dismissAllowingStateLoss() {
        isShowing = false
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCancel(dialog: DialogInterface?) {
        // Cancelling closes the dialog without calling dismiss(), so a later show() must be allowed again.
        isShowing = false
        super.onCancel(dialog)
    }

    fun requestNoTitle() {
        val dialog = dialog
        noTitle = true
        // If the dialog already exists, the window feature is requested directly; otherwise the
        // stored flag makes getLayoutInflater set STYLE_NO_TITLE when the dialog is built.
        if (dialog != null) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        cancelableOnTouchOutside = cancel
        val dialog = dialog
        // The dialog may not exist yet when this is called, so onActivityCreated applies the
        // stored value again.
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    override fun getLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        if (noTitle) setStyle(DialogFragment.STYLE_NO_TITLE, theme)
        return super.getLayoutInflater(savedInstanceState)
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, javaClass.name)
    }

    override fun show(fragmentManager: FragmentManager, tag: String) {
        show(fragmentManager.beginTransaction(), tag)
    }

    /**
     * Returns 0 without adding when the activity is finishing, the fragment is already added or
     * marked showing, or the commit throws; otherwise it returns the commit id. Setting isShowing
     * before committing stops a second call from adding the fragment twice while the transaction
     * is still pending.
     */
    override fun show(transaction: FragmentTransaction, tag: String): Int {
        if (activity != null && activity!!.isFinishing) {
            return 0
        }
        try {
            if (!isAdded && !isShowing) {
                isShowing = true
                transaction.add(this, tag)
                return transaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    protected fun setIsShowing(isShowing: Boolean) {
        this.isShowing = isShowing
    }

    protected fun startActivity(clazz: Class<out Activity>) {
        val intent = Intent(hostActivity, clazz)
        startActivity(intent)
    }

    @Subscribe
    fun onEvent(defaultEvent: String) {

    }
}
