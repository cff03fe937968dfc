/*
 * Base for the app tests. One lazily built backend server is shared by every test in the process.
 * A before-each hook resets process-wide state and points ApiClient, default HTTPS and the VPN
 * service's probe URLs at that server.
 */
package com.zalbenor.android

import android.os.Looper
import app.repository.NodeRepository
import backend.BackendServer
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.vpn.XMVpnService
import device.AndroidKeyStoreProvider
import java.io.File
import javax.net.ssl.HttpsURLConnection
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import androidx.lifecycle.ViewModelProvider

/** Every test runs the app under Robolectric against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        /**
         * Lives in the companion, so it is built on first use and reused by every test class in
         * the process.
         */
        val server: BackendServer by lazy { BackendServer(0, File("stubs/host/backend")) }
    }

    val app: XMApp get() = XMApp.instance

    @Before
    fun pointAppAtHost() {
        // The lifecycle library keeps its view model factory, and with it the first test's
        // application, for the process: each test starts the app anew.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        AndroidKeyStoreProvider.install()
        ApiClient.baseUrl = server.baseUrl()
        ApiClient.lastSyncTime = 0
        // Default HTTPS connections use the server's client context, so they accept its
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        XMVpnService.tunnelProbeUrl = server.secureUrl() + "/cdn-cgi/trace"
        // Every exit IP endpoint is replaced, so whichever one the service tries reaches the same
        // server.
        XMVpnService.exitIpEndpoints.indices.forEach { XMVpnService.exitIpEndpoints[it] = server.secureUrl() + "/ip" }
        // Clears the selected node and the cached node list, so each test starts without either.
        NodeRepository.selectedId = null
        NodeRepository.nodes = null
        server.setPaid(false)
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The deadline is on the wall clock. Each round idles the main looper, checks the
        // condition, then sleeps 20 ms so other threads progress. The default 10,000 ms allows
        // about 500 rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is tested before the deadline, so a condition met in the last round
            // still passes. Past the deadline, check throws IllegalStateException with this
            // message.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
