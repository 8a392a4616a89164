/*
 * Notification listener service that only logs a debug line when the system creates it.
 */
package friedrich.georg.airbattery.notification

import android.service.notification.NotificationListenerService
import timber.log.Timber

class NotificationService : NotificationListenerService() {
    override fun onCreate() {
        super.onCreate()
        Timber.tag("Bluetooth\u00A0State").d("Notification received")
    }
}
