/*
 * Shows a login prompt that the back key and outside taps cannot close: the yes button starts a
 * screen through an implicit intent, and the no button only closes the dialog. Each button first
 * tells an optional listener which choice was made.
 */
package hlhj.fhp.burst.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import hlhj.fhp.burst.R

class GoLoginDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    /**
     * The listener is read at click time, so setListener may be called any time before a tap; when
     * it is unset, both buttons still dismiss.
     */
    private var listener: OnCancelListener? = null

    fun setListener(listener: OnCancelListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.go_login_dialog)
        setCancelable(false)
        findViewById<TextView>(R.id.btNo).setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            if (listener == null) {
                dismiss()
            } else {
                listener!!.cancle()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.btYes).setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            if (listener != null) {
                listener!!.yes()
            }
            // The intent action is built from the app's package name plus ".usercenter.login", so
            // the login screen is found by action, not by class.
            context.startActivity(Intent("${context.packageName}.usercenter.login"))
            dismiss()
        }
    }
    interface OnCancelListener {
        fun cancle()
        fun yes()
    }
}
