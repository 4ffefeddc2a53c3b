package com.ixnevex.fc.android.elive.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

/**
 * The room's pages (info, main); a new room replaces them.
 */
class LiveAdapter(fm: FragmentManager, fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {
    val fragments = ArrayList<Fragment>(fragments)

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /** Pages are rebuilt on every change, so none is kept at its old place. */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    fun clear() {
        fragments.clear()
    }

    fun update(list: List<Fragment>) {
        fragments.clear()
        fragments.addAll(list)
    }
}
