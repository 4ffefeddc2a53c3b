/*
 * Turns connectivity broadcasts into EventBus NetworkChangedEvent posts: true when a Wi-Fi or
 * mobile network is reported connected and available, false when the reported network is not
 * connected or not available. Broadcasts with another action, or without the network info extra,
 * post nothing.
 */
package org.quavetor.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.greenrobot.eventbus.EventBus
import org.quavetor.app.event.NetworkChangedEvent
import org.quavetor.lib.utils.extends_.logd

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            if (networkInfo != null) {
                // A connected, available network of another type, such as Ethernet, posts nothing.
                // The else branch runs for any type, so a loss reported for another type still
                // posts false, with an empty label in the log.
                if (NetworkInfo.State.CONNECTED == networkInfo.state && networkInfo.isAvailable) {
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI
                            || networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        EventBus.getDefault().post(NetworkChangedEvent(true))
                        logd(getConnectionType(networkInfo.type) + "连接")
                    }

                } else {
                    EventBus.getDefault().post(NetworkChangedEvent(false))
                    logd(getConnectionType(networkInfo.type) + "断开")
                }
            }
        }
    }

    /**
     * Returns an empty string for types other than mobile and Wi-Fi, so the log line then holds
     * only the suffix.
     */
    private fun getConnectionType(type: Int): String {
        var connType = ""
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "移动网络"
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络"
        }
        return connType
    }
}
