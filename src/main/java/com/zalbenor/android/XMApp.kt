/*
 * Sets up process-wide state once, when the application process starts and before any activity
 * runs. onCreate first publishes the instance through the companion. On Android 8 and later it
 * then registers the notification channel. Next it fills in ApiClient's base URL, token, device id
 * and listener, and it restores the saved session through AuthSession last. The device id is
 * created once per install and read back from SharedPreferences on later launches, so ApiClient
 * gets the same id on every launch of one installation.
 */
package com.zalbenor.android

import android.app.Application
import android.os.Build
import com.zalbenor.android.data.api.ApiClient
import session.AuthSession
import session.SessionEventListener
import session.SessionStore
import platform.NotificationHelper
import app.vpn.ConnectionState
import java.util.UUID

class XMApp : Application() {

    companion object {
        /**
         * Assigned as the first step of onCreate; reading it before Application.onCreate has run
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: XMApp
    }

    /**
     * Current VPN connection state.
     */
    var connectionState: ConnectionState = ConnectionState.DISCONNECTED

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Android 8+ 必须提前创建通知渠道，否则弹不出任何通知
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.ensureSetup()
            val channel = NotificationHelper.createChannel(
                getString(R.string.notification_channel_name),
                getString(R.string.notification_channel_desc)
            )
            channel.description = getString(R.string.notification_channel_desc)
            NotificationHelper.register(channel)
            val nm = getSystemService(android.app.NotificationManager::class.java)
            nm.createNotificationChannel(channel)
        }

        // 初始化 ApiClient
        ApiClient.baseUrl = "https://app.backend.example/api"
        ApiClient.authToken = ""

        // device_id — 首次启动生成，持久化到 SharedPreferences
        val prefs = getSharedPreferences("ezo_session", MODE_PRIVATE)
        val storedId = prefs.getString("installation_id", null)
        // A stored id is reused as is; only when the key is absent is a random UUID made, and
        // apply() writes it in the background while the new value is used at once.
        val deviceId = if (storedId != null) {
            storedId
        } else {
            val newId = UUID.randomUUID().toString()
            prefs.edit().putString("installation_id", newId).apply()
            newId
        }
        ApiClient.deviceId = deviceId

        // session listener
        SessionStore
        ApiClient.listener = SessionEventListener(0)

        // 恢复已保存的会话
        AuthSession(this).start()

    }
}
