/*
 * Toolbar listener for a DiscloseDetailFragment: collect runs checkLogin with a CollectLoginAction
 * built from this listener and the item, and share calls owner.share.
 */
package org.quavetor.app.ui

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin

class HeaderViewMenuItemListener(
        val owner: DiscloseDetailFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ab_collect -> checkLogin(owner.activity, CollectLoginAction(this, item))
            R.id.ab_share -> owner.share()
        }
        // Returning false reports the click as not handled.
        return false
    }
}
