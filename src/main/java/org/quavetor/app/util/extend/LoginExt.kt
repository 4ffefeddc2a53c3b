package org.quavetor.app.util.extend

import android.content.Context

/** checkLogin called on the screen's context */
fun Context?.checkLogin(action: () -> Unit): Boolean = checkLogin(this, action)
