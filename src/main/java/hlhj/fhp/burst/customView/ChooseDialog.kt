package hlhj.fhp.burst.customView

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import hlhj.fhp.burst.R

/**
 * Asks where the report's media comes from: the camera, the picture gallery or a video; the
 * choice goes to the listener and the dialog closes.
 */
class ChooseDialog(context: Context, private val listener: OnChooseCommitListener) : Dialog(context, R.style.CustomDialog) {

    interface OnChooseCommitListener {
        fun shoot()
        fun img()
        fun video()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_dialog)
        choice(R.id.btShoot) { listener.shoot() }
        choice(R.id.btImg) { listener.img() }
        choice(R.id.btVideo) { listener.video() }
        choice(R.id.btCancel) {}
    }

    private fun choice(id: Int, action: () -> Unit) {
        findViewById<View>(id).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            dismiss()
            action()
        }
    }
}
