package friedrich.georg.airbattery.notification

import android.service.notification.NotificationListenerService
import logging.AppLogger

class NotificationService : NotificationListenerService() {
    override fun onCreate() {
        super.onCreate()
        // Logged once when the listener service is created; the tag contains a non-breaking space.
        AppLogger.tag("Bluetooth\u00A0State") += "Notification received"
    }
}
