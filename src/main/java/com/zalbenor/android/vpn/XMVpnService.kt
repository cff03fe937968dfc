/*
 * Runs the device VPN as a foreground service that turns a connect intent into a tunnel config and
 * hands it to a single-threaded worker. Every connect, stop, failure and destroy advances a shared
 * generation counter under a lock on generationState, and each queued task is given the generation
 * current when it was queued. A separate connecting flag admits only one connect at a time until a
 * failure, stop or destroy clears it. Each state change is recorded on the application object and
 * in preferences, and broadcast to this package, while the notification reflects connecting,
 * connected or failed.
 */
package com.zalbenor.android.vpn

import platform.NotificationHelper
import platform.ShutdownTask
import connection.ConnectionGuard
import androidx.core.app.NotificationCompat
import logging.Logger
import app.vpn.ConnectionState
import app.vpn.DispatchTask
import app.vpn.LibboxHandler
import app.vpn.LocalBinder
import app.vpn.StopServiceTask
import app.settings.SettingsStore
import androidx.core.app.ServiceCompat
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.zalbenor.android.R
import com.zalbenor.android.XMApp
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.vpn.model.NodeConfig
import com.zalbenor.android.vpn.runtime.ApiCredentialProvider
import com.zalbenor.android.vpn.runtime.SingBoxConfigBuilder
import com.zalbenor.android.vpn.runtime.SingBoxPlatformInterface
import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandServer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class XMVpnService : VpnService() {

    /**
     * Start id of the connect request that was accepted. onRevoke and failConnection use it, so
     * stopSelfResult is keyed to that request.
     */
    @Volatile
    @JvmField
    var startId: Int = 0

    var notificationManager: NotificationManager? = null
    @JvmField
    var platformInterface: SingBoxPlatformInterface? = null
    @JvmField
    var commandServer: CommandServer? = null
    @JvmField
    var commandClient: CommandClient? = null
    @JvmField
    val connecting = AtomicBoolean(false)
    @JvmField
    val generationState = ConnectionGuard(connecting)
    var nodeName: String = ""
    /**
     * One thread, so dispatch, stop and shutdown tasks run strictly in the order they were queued.
     */
    @JvmField
    val worker: ExecutorService = Executors.newSingleThreadExecutor()
    val binder = LocalBinder()

    @JvmField
    val commandServerHandler = LibboxHandler(this)
    @JvmField
    val commandClientHandler = LibboxHandler(this)

    /**
     * The system binds with SERVICE_INTERFACE and must get VpnService's own binder. Any other
     * bind, such as one from inside the app, gets the LocalBinder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return if (intent?.action == SERVICE_INTERFACE) {
            super.onBind(intent)
        } else {
            binder
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channel is required from Android O.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.init()
            val channel: NotificationChannel = NotificationHelper.createChannel(
                getString(R.string.vpn_notification_channel_id),
                getString(R.string.vpn_notification_channel_name)
            )
            channel.description = getString(R.string.vpn_notification_channel_name)
            NotificationHelper.configure(channel)
            notificationManager?.createNotificationChannel(channel)
        }

        // A failed libbox setup is only logged; connects are gated by runtimeReady.
        runCatching { Logger.setup(this) }
            .onFailure { Log.e(TAG, "libbox setup failed", it) }

        // Publishes DISCONNECTED at creation so that listeners and stored state start from a known
        // value.
        broadcastState(ConnectionState.DISCONNECTED)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return when (intent?.action) {
            ACTION_CONNECT -> {
                // Missing extras become empty strings and a port of 0, which the host and port
                // check below rejects. The cipher alone may stay null.
                val nodeId = intent.getStringExtra(EXTRA_NODE_ID).orEmpty()
                val host = intent.getStringExtra(EXTRA_SERVER_HOST).orEmpty()
                val port = intent.getIntExtra(EXTRA_SERVER_PORT, 0)
                val cipher = intent.getStringExtra(EXTRA_SERVER_CIPHER)
                val displayName = intent.getStringExtra(EXTRA_SERVER_NAME).orEmpty()

                // The check and the increment happen under one lock, so no stop or fail can slip
                // between them. For example, with the generation at 3 and nothing connecting, this
                // call returns 4; a second connect arriving before that attempt ends sees
                // connecting already true and gets null.
                val generation = synchronized(generationState) {
                    if (generationState.connecting.compareAndSet(false, true)) {
                        generationState.generation.incrementAndGet()
                    } else {
                        null
                    }
                }
                if (generation == null) {
                    Log.i(TAG, "ignoring duplicate connect while generation=${generationState.currentGeneration()} is active")
                    return START_NOT_STICKY
                }

                // Recorded only after the attempt is accepted, so an ignored duplicate cannot
                // replace the id that failConnection later passes to stopSelfResult.
                this.startId = startId
                this.nodeName = displayName

                broadcastState(ConnectionState.CONNECTING)
                // The service goes to the foreground before the checks below, so every early
                // failure finds the notification already posted and can remove it.
                startForeground(NOTIFICATION_ID, buildNotification(ConnectionState.CONNECTING))

                if (!runtimeReady) {
                    failConnection(generation, "RUNTIME_START_FAILED", "libbox 运行时初始化失败")
                    return START_NOT_STICKY
                }

                if (host.isBlank() || port <= 0) {
                    failConnection(generation, "RUNTIME_START_FAILED", "节点信息不完整")
                    return START_NOT_STICKY
                }

                val node = NodeConfig(
                    nodeId,
                    displayName,
                    "",
                    "",
                    host,
                    port,
                    "shadowsocks",
                    cipher,
                )
                // The password is looked up fresh for each attempt. A null or empty result ends
                // the attempt here, and no config is built.
                val password = credentialProvider.passwordFor(node)
                if (password.isNullOrEmpty()) {
                    // Fail closed: without a provider credential we cannot connect.
                    Log.w(TAG, "no authorised credential for node $nodeId; refusing to connect")
                    failConnection(
                        generation,
                        "CREDENTIAL_UNAVAILABLE",
                        "节点凭据尚未下发，暂无法建立连接（凭据分发将在后续版本接入）"
                    )
                    return START_NOT_STICKY
                }
                val configJson = SingBoxConfigBuilder.build(node, password)
                // The config is built on this thread, and only starting the tunnel is left to the
                // worker, which is tagged with this attempt's generation.
                worker.execute(DispatchTask(this, generation, configJson, 0))
                START_NOT_STICKY
            }
            ACTION_DISCONNECT -> {
                // Uses this intent's own start id, not the stored one from the last connect.
                stopTunnel(startId)
                START_NOT_STICKY
            }
            else -> START_NOT_STICKY
        }
    }

    override fun onRevoke() {
        stopTunnel(startId)
        super.onRevoke()
    }

    /**
     * Bumping the generation before queueing the shutdown means any task still in the queue
     * carries an older number. ShutdownTask runs only after those tasks finish.
     */
    override fun onDestroy() {
        synchronized(generationState) {
            generationState.generation.incrementAndGet()
            generationState.connecting.set(false)
        }
        worker.execute(ShutdownTask(7, this))
        super.onDestroy()
    }

    /**
     * Only the first failure reported for a generation has any effect. If the generation is 4,
     * this call moves it to 5, so a second failConnection(4), or one that comes after a stop has
     * already bumped the count, returns early. The error is therefore broadcast once. The call
     * must also pass generationState.matches.
     */
    fun failConnection(generation: Long, code: String, message: String) {
        synchronized(generationState) {
            if (!generationState.matches(generation) || !generationState.generation.compareAndSet(generation, generation + 1)) return
            generationState.connecting.set(false)
        }
        broadcastState(ConnectionState.ERROR, code, message)
        notificationManager?.notify(NOTIFICATION_ID, buildNotification(ConnectionState.ERROR))
        // The ServiceCompat path is used from API 24, and the deprecated boolean overload below
        // that level.
        if (Build.VERSION.SDK_INT >= 24) ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE) else @Suppress("DEPRECATION") stopForeground(true)
        // stopSelfResult stops the service only if this is still its most recent start id, so a
        // newer start request keeps it alive.
        stopSelfResult(startId)
    }

    /**
     * The generation is bumped and the connecting flag cleared without any condition, which
     * cancels an attempt still in progress. DISCONNECTED is broadcast at once, before the worker
     * has actually torn anything down.
     */
    fun stopTunnel(startId: Int) {
        val generation = synchronized(generationState) {
            generationState.generation.incrementAndGet().also { generationState.connecting.set(false) }
        }
        broadcastState(ConnectionState.DISCONNECTED)
        worker.execute(StopServiceTask(this, generation, startId))
    }

    /**
     * The field is cleared and the tun-established callback detached first, so teardown can no
     * longer reach this service. The client is disconnected before the server is closed, and each
     * step is wrapped in runCatching so that one failure does not skip the rest.
     */
    fun releaseResources() {
        val pi = platformInterface
        platformInterface = null
        pi?.setOnTunEstablished(null)

        runCatching { commandClient?.disconnect() }
        commandClient = null

        runCatching { commandServer?.closeService() }
        runCatching { commandServer?.close() }
        commandServer = null

        // The TUN is closed only after the command server has been shut down.
        pi?.closeTun()
        pi?.closeAllMonitors()
    }

    @Suppress("DEPRECATION")
    fun buildNotification(state: ConnectionState): Notification {
        val title = when (state) {
            ConnectionState.CONNECTED -> getString(R.string.vpn_status_connected)
            ConnectionState.ERROR -> getString(R.string.vpn_status_failed)
            else -> getString(R.string.vpn_status_connecting)
        }
        val pendingIntent = Intent(this, MainActivity::class.java).let {
            it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT, and SINGLE_TOP reuses
            // MainActivity if it is already on top.
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        val channelId = getString(R.string.vpn_notification_channel_id)
        val builder = NotificationCompat.Builder(this, channelId).apply {
            setContentTitle(title)
            setContentText(
                if (nodeName.isBlank()) getString(R.string.app_name) else nodeName
            )
            setSmallIcon(android.R.drawable.ic_dialog_info)
            setContentIntent(pendingIntent)
            // Ongoing while the tunnel is being set up or is up.
            setOngoing(state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED)
            setPriority(NotificationCompat.PRIORITY_LOW)
        }
        return builder.build()
    }

    /**
     * The state goes to three places: the application object, preferences, and a broadcast. In
     * preferences it is saved as the name of the mapped app.connection.ConnectionState value, not
     * this enum's own name.
     */
    fun broadcastState(
        state: ConnectionState,
        errorCode: String? = null,
        errorMessage: String? = null,
        exitIp: String? = null,
    ) {
        XMApp.instance.connectionState = state
        SettingsStore(this).preferences.edit().putString("last_connection_state", app.connection.ConnectionState.of(state).name).apply()
        val intent = Intent(ACTION_VPN_STATE_CHANGED).apply {
            // setPackage limits delivery to receivers in this app. Null error and IP values are
            // left out of the extras instead of being sent as nulls.
            setPackage(this@XMVpnService.packageName)
            putExtra(EXTRA_VPN_STATE, state.name)
            errorCode?.let { putExtra(EXTRA_ERROR_CODE, it) }
            errorMessage?.let { putExtra(EXTRA_ERROR_MESSAGE, it) }
            exitIp?.let { putExtra(EXTRA_EXIT_IP, it) }
        }
        sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "XMVpnService"
        private const val NOTIFICATION_ID = 1

        const val ACTION_CONNECT = "com.zalbenor.android.action.VPN_CONNECT"
        const val ACTION_DISCONNECT = "com.zalbenor.android.action.VPN_DISCONNECT"
        const val ACTION_VPN_STATE_CHANGED = "com.zalbenor.android.action.VPN_STATE_CHANGED"
        const val EXTRA_VPN_STATE = "extra_vpn_state"
        const val EXTRA_ERROR_CODE = "extra_error_code"
        const val EXTRA_ERROR_MESSAGE = "extra_error_message"
        const val EXTRA_EXIT_IP = "extra_exit_ip"
        const val EXTRA_NODE_ID = "extra_node_id"
        const val EXTRA_SERVER_HOST = "extra_server_host"
        const val EXTRA_SERVER_PORT = "extra_server_port"
        const val EXTRA_SERVER_CIPHER = "extra_server_cipher"
        const val EXTRA_SERVER_NAME = "extra_server_name"

        val logger = Logger(Log.WARN)

        @Volatile
        var runtimeReady = false

        // Resolves node passwords per connection attempt; there is no built-in fallback credential.
        @Volatile
        var credentialProvider: ApiCredentialProvider = ApiCredentialProvider()

        /** An IP-literal HTTPS page the tunnel must reach before the exit IP is checked. */
        @Volatile
        var tunnelProbeUrl = "https://1.1.1.1/cdn-cgi/trace"

        val exitIpEndpoints = arrayOf(
            "https://api.ipify.org",
            "https://api4.ipify.org",
        )
    }
}
