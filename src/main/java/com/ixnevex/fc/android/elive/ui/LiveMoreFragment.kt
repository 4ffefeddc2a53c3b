/*
 * Shows a bottom "more" panel with share and camera-position actions. Each tap is logged through
 * AutoTrackerAgent, delegates to the host activity when it implements LiveRoomInterface, and then
 * calls onBackPressed to close the panel. Tapping the placeholder area above the panel only closes
 * it.
 */
package com.ixnevex.fc.android.elive.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.utils.Utils
import com.ixnevex.fc.android.elive.view.OutTouchView
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

class LiveMoreFragment : BaseLiveFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.elive_fragment_bottom_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the area outside the panel content closes the panel.
        this.view!!.findViewById<OutTouchView>(R.id.top_placeholder).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            activity?.onBackPressed()
        }
        this.view!!.findViewById<TextView>(R.id.tv_share).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            val details = (activity as? LiveRoomInterface)?.getRoomDetails()
            // When no room details are available, sharing is skipped but the panel still closes.
            if (details != null) {
                Utils.share(context, details.name, details.subtitle, details.liveCover, details.shareUrl)
            }
            activity?.onBackPressed()
        }
        this.view!!.findViewById<TextView>(R.id.tv_position).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            (activity as? LiveRoomInterface)?.showCameraPosition()
            activity?.onBackPressed()
        }
    }

    companion object {

        fun newInstance(): LiveMoreFragment {
            return LiveMoreFragment()
        }
    }
}
