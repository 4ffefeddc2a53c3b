/*
 * Shows a live item's HTML description in a WebView inside an expandable layout, with a label that
 * switches between two texts as the layout opens and closes. The holder sets up the WebView and
 * click handling once in init. bind then syncs the label and loads richText the first time a
 * non-empty value arrives, with isLoad guarding that load.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveInfo
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.elive_binder_live_info.*
import me.drakeet.multitype.ItemViewBinder

class LiveInfoBinder : ItemViewBinder<LiveInfo, LiveInfoBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.elive_binder_live_info, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LiveInfo) {
        holder.bind(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        // The rich text is loaded into the web view only once per holder
        private var isLoad: Boolean = false
        /**
         * These settings are applied once per holder, before any load. Wide viewport plus overview
         * mode fit the page to the view's width, and every zoom option is off.
         */
        init {
            val webSettings: WebSettings = web_view.settings
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(false)
            webSettings.builtInZoomControls = false
            webSettings.displayZoomControls = false
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            // The label is chosen from the state before toggle() runs, so after the flip the
            // collapsed layout shows the more-text label and the expanded one shows the other.
            tv_look.setOnClickListener { view ->
                AutoTrackerAgent.onViewClick(view)
                if (expandable_layout.isExpanded) {
                    tv_look.text = "查看更多"
                } else {
                    tv_look.text = "收起"
                }
                expandable_layout.toggle()
            }
        }

        override val containerView: View?
            get() = itemView

        fun bind(item: LiveInfo) {
            // The expansion state lives in the holder across rebinds, so the label is reapplied
            // here to match it.
            if (expandable_layout.isExpanded) {
                tv_look.text = "收起"
            } else {
                tv_look.text = "查看更多"
            }
            if (!isLoad && !TextUtils.isEmpty(item.richText)) {
                (web_view as WebView).loadDataWithBaseURL(null, item.richText
                        , "text/html", "utf-8", null)
                isLoad = true
            }
        }

    }

}
