/*
 * Creates low-importance notification channels and turns off their launcher badge; ensureSetup and
 * init do nothing. createChannel only builds the object, so it still has to be passed to
 * NotificationManager.createNotificationChannel to take effect.
 */
package platform

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * Notification channels (Android 8+) for the app and the VPN service.
 */
object NotificationHelper {

    /** Channels need no setup before the calls below; kept for the app's start. */
    fun ensureSetup() = Unit

    /** Channels need no setup before the calls below; kept for the VPN service's start. */
    fun init() = Unit

    /**
     * IMPORTANCE_LOW shows the notification without sound.
     */
    fun createChannel(id: String, name: String) =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)

    /** Status notifications show no badge on the launcher icon. */
    fun register(channel: NotificationChannel) = channel.setShowBadge(false)

    fun configure(channel: NotificationChannel) = register(channel)
}
