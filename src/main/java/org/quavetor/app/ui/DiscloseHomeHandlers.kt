package org.quavetor.app.ui

import android.view.View
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.quavetor.app.R
import org.quavetor.lib.ui.SingleFmActivity

// The names the home (DiscloseHomeFragment) uses for the handlers and adapters written beside it.
typealias PublishDiscloseClickHandler = DiscloseCreateClickHandler
typealias CreateClickHandler = DiscloseCreateTapHandler
typealias HotTitleClickHandler = DiscloseListClickHandler
typealias NotificationClickListener = LoginCheckClickListener
typealias HotDiscloseAdapter = DiscloseAdapter
typealias TabNavigatorAdapter = SpecialColumnTitleAdapter

/** The home's notification bell (after the login check): the dynamics of the member's reports. */
class DiscloseHomeLoginAction(private val listener: LoginCheckClickListener) : () -> Unit {
    override fun invoke() {
        SingleFmActivity.start(listener.fragment.activity!!, DiscloseDynamicFragment::class.java)
    }
}

/** A special column's title: shows that column's information and reloads the lists for it. */
class SpecialColumnTitleClickListener(private val adapter: SpecialColumnTitleAdapter, private val index: Int) :
        View.OnClickListener {
    override fun onClick(v: View) {
        AutoTrackerAgent.onViewClick(v)
        val fragment = adapter.fragment
        fragment.currentSpecialColumnIndex = index
        fragment.currentSpecialColumnId = fragment.specialColumns[index].id
        fragment.showSpecialColumnInfo(fragment.specialColumns[index])
        fragment.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        adapter.commonNavigator.onPageSelected(index)
        adapter.commonNavigator.notifyDataSetChanged()
    }
}
