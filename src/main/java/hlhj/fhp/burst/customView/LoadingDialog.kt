package hlhj.fhp.burst.customView

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import hlhj.fhp.burst.R

/**
 * The spinner shown while a burst request runs; a tap outside does not close it.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
