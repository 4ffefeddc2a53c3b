/*
 * Opens a page in devkit's web activity with an optional title. start puts the URL and title into
 * the intent, and onCreate, after the parent has set up the page, sets the title only when one was
 * given.
 */
package com.ixnevex.fc.android.elive.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

/**
 * The live room's web pages (recharge) in devkit's page screen, with a title.
 */
class H5Activity : com.pelnelix.ventures.devkit.web.H5Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE)
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
    }

    companion object {
        /** devkit's H5Activity reads its page from this extra */
        private const val EXTRA_URL = "load_url"
        private const val EXTRA_TITLE = "title"

        @JvmStatic
        fun start(context: Context?, url: String?, title: String?) {
            // Nothing is started for a null context.
            context ?: return
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE, title)
            // A context that is not an Activity needs NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
