/*
 * Drives XMVpnService through Robolectric: each test builds the service, sends it start commands
 * that carry a node's id, host and port, and reads the outcome from three places. These are the
 * ACTION_VPN_STATE_CHANGED broadcasts the shadow application records, the service's fields, and
 * the log under the XMVpnService tag. Tests wait for a state broadcast, or drain the service's
 * worker, before they assert. The last two tests call the generation guard, the callbacks and the
 * log handler directly instead of going through an intent.
 */
package com.zalbenor.android

import android.app.Notification
import android.content.Intent
import android.util.Log
import app.vpn.ConnectionState as ServiceState
import app.vpn.DispatchTask
import app.vpn.LibboxHandler
import app.vpn.TunCallback
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.vpn.XMVpnService
import device.ShadowVpnServiceBuilder
import io.nekohasekai.libbox.LogEntry
import io.nekohasekai.libbox.LogIterator
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService

/** The VPN service connects, checks the tunnel, fails with codes, and disconnects. */
class VpnServiceTest : AppTestBase() {

    private lateinit var controller: ServiceController<XMVpnService>
    private val service get() = controller.get()

    @Before
    fun signedInWithVpnPermission() {
        // A fresh address per test keeps registration from meeting an address already taken.
        // getOrThrow makes a failed sign-up fail the setup.
        val email = "vpn${System.nanoTime()}@example.org"
        ApiClient.authToken = runBlocking { ApiClient.register(email, "secret-pass").getOrThrow() }.token
        // A null prepare result is how VpnService.prepare reports that the VPN permission is
        // already granted, so no consent step is needed.
        ShadowVpnService.setPrepareResult(null)
        controller = Robolectric.buildService(XMVpnService::class.java).create()
    }

    /**
     * The defaults give a start that reaches CONNECTED, and tests change one argument to make it
     * fail. startId is passed on so a test can tell which start the service kept.
     */
    private fun connect(nodeId: String = "jp-tokyo-01", host: String = "127.0.0.1", port: Int = 8388, startId: Int = 1) {
        val intent = Intent(app, XMVpnService::class.java).setAction(XMVpnService.ACTION_CONNECT)
            .putExtra(XMVpnService.EXTRA_NODE_ID, nodeId).putExtra(XMVpnService.EXTRA_SERVER_HOST, host)
            .putExtra(XMVpnService.EXTRA_SERVER_PORT, port).putExtra(XMVpnService.EXTRA_SERVER_NAME, "日本 东京 01")
        controller.withIntent(intent).startCommand(0, startId)
    }

    /**
     * Broadcasts pile up across every service instance built in a test until clearBroadcastIntents
     * is called.
     */
    private fun states() = shadowOf(app).broadcastIntents
        .filter { it.action == XMVpnService.ACTION_VPN_STATE_CHANGED }

    private fun awaitState(state: String): Intent {
        waitUntil(20_000) { states().any { it.getStringExtra(XMVpnService.EXTRA_VPN_STATE) == state } }
        // The latest broadcast with that state is returned so its extras can be read; last throws
        // if none matched.
        return states().last { it.getStringExtra(XMVpnService.EXTRA_VPN_STATE) == state }
    }

    private fun drainWorker() {
        // Waits for an empty task for at most 20 seconds, and get throws TimeoutException past
        // that. If the worker runs tasks in order, work queued before it has run by then.
        service.worker.submit {}.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun connectEndsConnectedWithTheExitIpAndAnOngoingNotification() {
        connect()
        val connected = awaitState("CONNECTED")

        assertEquals("127.0.0.1", connected.getStringExtra(XMVpnService.EXTRA_EXIT_IP))
        assertEquals(ServiceState.CONNECTED, app.connectionState)
        // The TUN is expected to get exactly one address and the default IPv4 route, which is what
        // the libbox stub derives from a tun inbound with auto_route.
        assertEquals(listOf("172.19.0.1/30"), ShadowVpnServiceBuilder.lastAddresses)
        assertEquals(listOf("0.0.0.0/0"), ShadowVpnServiceBuilder.lastRoutes)
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("已连接", shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(1)).contentTitle)
        // The libbox stub logs sing-box started at level 4 (LOG_INFO), and the service must relay
        // it with the libbox[4]: prefix.
        assertTrue(ShadowLog.getLogsForTag("XMVpnService").any { it.msg == "libbox[4]: sing-box started" })
    }

    @Test
    fun nodeWithoutCredentialIsRefused() {
        connect(nodeId = "us-la-01")
        assertEquals("CREDENTIAL_UNAVAILABLE", awaitState("ERROR").getStringExtra(XMVpnService.EXTRA_ERROR_CODE))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun incompleteNodeFailsToStart() {
        connect(host = " ")
        assertEquals("RUNTIME_START_FAILED", awaitState("ERROR").getStringExtra(XMVpnService.EXTRA_ERROR_CODE))
        // Without clearing, the next awaitState would return at once with the first attempt's
        // ERROR.
        shadowOf(app).clearBroadcastIntents()
        controller = Robolectric.buildService(XMVpnService::class.java).create()
        connect(port = 0)
        assertEquals("RUNTIME_START_FAILED", awaitState("ERROR").getStringExtra(XMVpnService.EXTRA_ERROR_CODE))
    }

    @Test
    fun failingChecksEndInTheCodeTheyMapTo() {
        XMVpnService.tunnelProbeUrl = "https://127.0.0.1:1/cdn-cgi/trace"
        connect()
        assertEquals("TUNNEL_PROBE_FAILED", awaitState("ERROR").getStringExtra(XMVpnService.EXTRA_ERROR_CODE))
        assertNull(service.platformInterface)

        XMVpnService.tunnelProbeUrl = server.secureUrl() + "/cdn-cgi/trace"
        // The probe now succeeds against the backend stub's HTTPS trace page. Every exit-IP
        // endpoint is pointed at that same page, which must end in EXIT_IP_VERIFY_FAILED.
        XMVpnService.exitIpEndpoints.indices.forEach { XMVpnService.exitIpEndpoints[it] = server.secureUrl() + "/cdn-cgi/trace" }
        shadowOf(app).clearBroadcastIntents()
        controller = Robolectric.buildService(XMVpnService::class.java).create()
        connect()
        assertEquals("EXIT_IP_VERIFY_FAILED", awaitState("ERROR").getStringExtra(XMVpnService.EXTRA_ERROR_CODE))
    }

    @Test
    fun secondConnectWhileOneRunsIsIgnored() {
        connect(startId = 1)
        connect(startId = 2)
        awaitState("CONNECTED")
        assertEquals(1, states().count { it.getStringExtra(XMVpnService.EXTRA_VPN_STATE) == "CONNECTING" })
        assertEquals(1, service.startId)
    }

    @Test
    fun disconnectAndRevokeReleaseTheTunnelAndStopTheService() {
        connect()
        awaitState("CONNECTED")
        controller.withIntent(Intent(XMVpnService.ACTION_DISCONNECT)).startCommand(0, 2)
        // Drained so that teardown queued on the worker has had its turn before the checks.
        drainWorker()
        assertEquals("DISCONNECTED", states().last().getStringExtra(XMVpnService.EXTRA_VPN_STATE))
        assertNull(service.platformInterface)
        assertNull(service.commandServer)
        assertTrue(shadowOf(service).isStoppedBySelf)

        shadowOf(app).clearBroadcastIntents()
        controller = Robolectric.buildService(XMVpnService::class.java).create()
        connect()
        awaitState("CONNECTED")
        // Called directly, as the system would when the VPN permission is taken away; it must
        // release the tunnel like a disconnect.
        service.onRevoke()
        drainWorker()
        assertNull(service.platformInterface)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun staleGenerationsChangeNothing() {
        val guard = service.generationState
        val generation = guard.generation.incrementAndGet()
        guard.connecting.set(true)
        assertTrue(guard.isCurrent(generation) && guard.matches(generation))
        assertTrue(TunCallback(service, generation, 0).invoke() as Boolean)

        // Once stopTunnel has made that generation stale, the same callback refuses. A late
        // failure or dispatch carrying it must then send nothing and create no command server.
        service.stopTunnel(0)
        assertFalse(guard.isCurrent(generation))
        assertFalse(guard.connecting.get())
        assertFalse(TunCallback(service, generation, 0).invoke() as Boolean)
        shadowOf(app).clearBroadcastIntents()
        service.failConnection(generation, "RUNTIME_START_FAILED", "late")
        DispatchTask(service, generation, "{}", 0).run()
        assertTrue(states().isEmpty())
        assertNull(service.commandServer)
        assertEquals(guard.currentGeneration(), guard.currentToken())
    }

    @Test
    fun libboxLogLinesAreLoggedWithCredentialsMasked() {
        val lines = listOf(
            LogEntry(3, "outbound/shadowsocks[proxy]: password=tokyo-node-secret, token=abc123 ready"),
            LogEntry(3, "inbound/tun: password: tokyo-node-secret token abc123 ready"),
        ).iterator()
        LibboxHandler(service).writeLogs(object : LogIterator {
            override fun hasNext() = lines.hasNext()
            override fun next() = lines.next()
        })
        val logged = ShadowLog.getLogsForTag("XMVpnService").takeLast(2)
        // Level 3 is LOG_WARN among the libbox constants, yet the line is expected at Log.DEBUG;
        // the level shows only in the prefix.
        assertEquals(Log.DEBUG, logged[0].type)
        assertEquals("libbox[3]: outbound/shadowsocks[proxy]: password=<redacted>, token=<redacted> ready", logged[0].msg)
        // Both the colon and the space forms become key=<redacted>; for example, password:
        // tokyo-node-secret turns into password=<redacted>.
        assertEquals("libbox[3]: inbound/tun: password=<redacted> token=<redacted> ready", logged[1].msg)
    }
}
