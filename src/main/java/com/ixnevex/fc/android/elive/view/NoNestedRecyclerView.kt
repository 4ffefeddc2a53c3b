package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A RecyclerView that does not scroll together with its parents.
 */
class NoNestedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init {
        isNestedScrollingEnabled = false
    }
}
