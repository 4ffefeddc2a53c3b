/*
 * Shows and hides a loading dialog held by a BaseActivity or BaseFragment, using the activity's
 * support or the fragment's child fragment manager.
 */
package org.quavetor.lib.utils.extends_

import org.quavetor.lib.ui.BaseActivity
import org.quavetor.lib.ui.BaseFragment
import org.quavetor.lib.ui.LoadingDialogFragment

fun BaseActivity.showLoading() {
    loadingDialog.show(supportFragmentManager)
}

fun BaseActivity.showLoading(msg: String?, cancelable: Boolean) {
    // Replaces the held dialog, so a later hideLoading dismisses this new one.
    loadingDialog = LoadingDialogFragment.newInstance(cancelable, msg)
    loadingDialog.show(supportFragmentManager)
}

fun BaseActivity.hideLoading() {
    loadingDialog.dismiss()
}



fun BaseFragment.showLoading() {
    loadingDialog.show(childFragmentManager)
}

fun BaseFragment.showLoading(msg: String?, cancelable: Boolean) {
    loadingDialog = LoadingDialogFragment.newInstance(cancelable, msg)
    loadingDialog.show(childFragmentManager)
}

fun BaseFragment.hideLoading() {
    loadingDialog.dismiss()
}
