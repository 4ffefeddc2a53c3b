/*
 * Records each click with the tracking agent, then passes this fragment's activity and a
 * DiscloseHomeLoginAction to checkLogin.
 */
package org.quavetor.app.ui

import android.view.View
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import org.quavetor.app.util.extend.checkLogin

class LoginCheckClickListener(val fragment: DiscloseHomeFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        AutoTrackerAgent.onViewClick(view)
        checkLogin(fragment.activity, DiscloseHomeLoginAction(this))
    }
}
