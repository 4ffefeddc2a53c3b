package hlhj.fhp.burst

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager

/**
 * The device location updates the burst pages listen to, one instance for the app.
 */
class LocationUtils private constructor(context: Context) {

    private val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private var listener: LocationListener? = null

    /** Stops the updates, if any are being listened to. */
    @SuppressLint("MissingPermission")
    fun removeLocationUpdatesListener() {
        listener?.let { manager?.removeUpdates(it) }
        listener = null
    }

    companion object {
        @Volatile
        private var instance: LocationUtils? = null

        fun getInstance(context: Context): LocationUtils {
            return instance ?: synchronized(this) {
                instance ?: LocationUtils(context).also { instance = it }
            }
        }
    }
}
