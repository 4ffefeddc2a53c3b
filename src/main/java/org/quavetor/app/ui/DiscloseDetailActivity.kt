/*
 * Opens a detail screen for one disclose item, chosen by a news id that start passes as the
 * "paramStr" extra. initViews reads that id, wraps it in an otherwise default Disclose parcelled
 * under "disclose", and gives it to a new DiscloseDetailFragment in fl_content.
 */
package org.quavetor.app.ui

import android.content.Context
import android.os.Bundle
import org.quavetor.app.R
import org.quavetor.app.model.Disclose
import org.quavetor.lib.ui.BaseActivity
import org.jetbrains.anko.startActivity

class DiscloseDetailActivity : BaseActivity(R.layout.activity_disclose_detail) {

    override fun initViews() {
        super.initViews()
        var id = ""
        if (intent != null && intent.hasExtra("paramStr")) {
            // A missing or null extra leaves id as an empty string, and the fragment is still
            // created with it.
            id = intent.getStringExtra("paramStr") ?: ""
        }
        // After recreation the restored fragment keeps its state.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) != null) return
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_content, DiscloseDetailFragment().apply {
                    val bundle = Bundle()
                    val disclose = Disclose()
                    disclose.news_id = id
                    bundle.putParcelable("disclose", disclose)
                    arguments = bundle
                })
                .commit()
    }

    companion object {
        /**
         * The id travels only as the "paramStr" extra, so this key must match the one initViews
         * reads.
         */
        fun start(context: Context, newsId: String?) {
            context.startActivity<DiscloseDetailActivity>("paramStr" to newsId)
        }
    }
}
