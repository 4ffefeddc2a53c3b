/*
 * Shows a single DiscloseNoTopFragment below a title bar with a tinted back button. onCreate sets
 * the layout, hides the platform action bar and lets ToolUtil set up the title container. It then
 * styles the back icon and the title through CommUtils.
 */
package org.quavetor.app.ui

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.base.TMActivity
import org.quavetor.app.R
import org.quavetor.app.util.ToolUtil
import org.quavetor.lib.utils.CommUtils

/**
 * Hosts a fixed [DiscloseNoTopFragment] below a themed title bar.
 */
class DiscloseBackTopActivity : TMActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclose_back_top)
        // The action bar is hidden only when one exists; a null actionBar is skipped.
        actionBar?.hide()
        ToolUtil.initTitleBar(this, findViewById<FrameLayout>(R.id.title_container))

        val tvBack = findViewById<ImageView>(R.id.iv_back)
        val drawable = tvBack.drawable
        CommUtils.changeDrawableColor(drawable, this)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        CommUtils.setTitleTextColor(tvTitle)
        // Tapping back first passes the view to AutoTrackerAgent.onViewClick, then finishes this
        // activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            finish()
        }

        // The fragment is added only on first creation; after recreation the restored one
        // keeps its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmet_manager, DiscloseNoTopFragment())
                    .commit()
        }
    }
}
