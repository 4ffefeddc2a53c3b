package com.ixnevex.fc.android.elive.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import me.bravanex.android.devkit.utils.StatusBarHelper

/**
 * The live room's screens: drawn under a see-through status bar.
 */
open class BaseLiveActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
    }
}
