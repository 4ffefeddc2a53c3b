/*
 * A click handler that opens the hot disclose list in a SingleFmActivity, for either the
 * fragment's specID or the currently selected special column.
 */
package org.quavetor.app.ui

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.lib.ui.SingleFmActivity
import org.quavetor.lib.utils.extends_.isNotEmpty

class DiscloseListClickHandler(private val fragment: DiscloseHomeFragment) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // With no specID, the column list chooses the target, and an empty list makes the click do
        // nothing.
        if (fragment.specID.isNullOrEmpty()) {
            if (fragment.specialColumns.isNotEmpty()) {
                // Example: with three columns and currentSpecialColumnIndex 1, the bundle gets
                // TYPE_HOT and the id of columns[1] as a string. The index must be in range, and
                // activity!! throws if the fragment is detached.
                SingleFmActivity.start(
                    fragment.activity!!,
                    DiscloseListFragment::class.java,
                    DiscloseListFragment.getBundle(DiscloseListFragment.TYPE_HOT,
                            fragment.specialColumns[fragment.currentSpecialColumnIndex].id.toString())
                )
            }
        } else {
            SingleFmActivity.start(
                fragment.activity!!,
                DiscloseListFragment::class.java,
                DiscloseListFragment.getBundle(DiscloseListFragment.TYPE_HOT, fragment.specID!!)
            )
        }
    }
}
