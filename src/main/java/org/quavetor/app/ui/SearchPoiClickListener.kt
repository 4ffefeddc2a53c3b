/*
 * Opens the point-of-interest search screen for a result under REQUEST_POI, after asking for fine
 * location permission.
 */
package org.quavetor.app.ui

import android.Manifest
import android.view.View
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import org.quavetor.lib.ui.SingleFmActivity

class SearchPoiClickListener(private val fragment: CreateDiscloseFragment) {
    fun onClick(view: View?) {
        AndPermission.with(fragment).permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        SingleFmActivity.startActivityForResult(CreateDiscloseFragment.REQUEST_POI, fragment, SearchPoiFragment::class.java)
                    }

                    // A denial does not block the search: onFailed starts the same screen as
                    // onSucceed. The permission answer only decides whether location access was
                    // granted before the screen opens.
                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        SingleFmActivity.startActivityForResult(CreateDiscloseFragment.REQUEST_POI, fragment, SearchPoiFragment::class.java)
                    }
                }).start()
    }
}
