/*
 * Shows a CreateDiscloseFragment in R.id.fl_content and passes it the news and spec ids read from
 * the launching intent.
 */
package org.quavetor.app.ui

import android.content.Context
import org.quavetor.app.R
import org.quavetor.lib.ui.BaseActivity
import org.jetbrains.anko.startActivity

class CreateDiscloseActivity : BaseActivity(R.layout.activity_create_disclose) {

    companion object {
        /**
         * Only the newsId extra is set here, so specID arrives as an empty string unless another
         * caller adds it.
         */
        fun start(context : Context, newsId:String){
            context.startActivity<CreateDiscloseActivity>("newsId" to newsId)
        }
    }

    override fun initViews() {
        super.initViews()
        // A missing extra or a null intent becomes an empty string, so getBundle never receives
        // null ids.
        val newsId = intent?.getStringExtra("newsId")?:""
        val specID = intent?.getStringExtra("specID")?:""
        // After recreation the restored fragment keeps its state.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) != null) return
        val fragment = CreateDiscloseFragment()
        fragment.arguments = CreateDiscloseFragment.getBundle(newsId,specID)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content,fragment).commit()
    }
}
