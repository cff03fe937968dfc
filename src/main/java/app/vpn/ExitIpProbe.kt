/*
 * Verifies, for one VPN session, that traffic actually leaves through the tunnel, blocking
 * whatever thread runs it. Before and after every sleep or network call it asks
 * svc.generationState whether sessionId is still current and returns silently if not, so a
 * superseded session never reports anything. On a failed check it calls releaseResources and then
 * failConnection with an error code. On success it broadcasts CONNECTED with the exit IP and
 * refreshes notification 1.
 */
package app.vpn

import android.util.Log
import com.zalbenor.android.vpn.XMVpnService
import java.io.IOException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

private const val TAG = "XMVpnService"

/**
 * Checks that traffic really flows through the VPN tunnel. It first probes an
 * IP-literal HTTPS endpoint, then tries each exit-IP endpoint once. The session
 * is marked connected on the first valid exit IP; otherwise the connection fails.
 */
class ExitIpProbe(
    private val svc: XMVpnService,
    private val sessionId: Long,
) : Runnable {
    override fun run() {
        // Checked before the sleep so an already stale session costs no delay.
        if (!svc.generationState.isCurrent(sessionId)) return
        // Short grace period before the first probe.
        Thread.sleep(500)
        if (!svc.generationState.isCurrent(sessionId)) return
        // Only the status matters here, and the body is never read; runCatching turns a non-200
        // status, a timeout or a failed cast into a failure.
        val ipLiteralProbe = runCatching {
            val ipCheck = URL(XMVpnService.tunnelProbeUrl)
                .openConnection() as HttpsURLConnection
            try {
                ipCheck.connectTimeout = 5000
                ipCheck.readTimeout = 5000
                ipCheck.requestMethod = "GET"
                ipCheck.instanceFollowRedirects = true
                if (ipCheck.responseCode == 200) {
                    Unit
                } else {
                    throw IOException("unexpected HTTP ${ipCheck.responseCode}")
                }
            } finally {
                ipCheck.disconnect()
            }
        }
        // Rechecked because the session may have been replaced during the network call.
        if (!svc.generationState.isCurrent(sessionId)) return
        ipLiteralProbe.onFailure { err ->
            Log.e(
                TAG,
                "IP-literal tunnel probe failed: ${err.javaClass.simpleName}: ${err.message.orEmpty()}",
            )
            svc.releaseResources()
            svc.failConnection(
                sessionId,
                "TUNNEL_PROBE_FAILED",
                "VPN 隧道验证失败，请重试",
            )
            return
        }
        // Only the most recent failure is kept, and it alone picks the error code below.
        var lastError: Throwable? = null
        for ((attemptIndex, endpoint) in XMVpnService.exitIpEndpoints.withIndex()) {
            if (!svc.generationState.isCurrent(sessionId)) return
            // Pauses only between attempts, so two endpoints cost one 750 ms wait.
            if (attemptIndex > 0) {
                Thread.sleep(750)
            }
            if (!svc.generationState.isCurrent(sessionId)) return
            val outcome = runCatching {
                // A non-HTTPS endpoint fails the cast and counts as a failed attempt.
                val conn = URL(endpoint).openConnection() as HttpsURLConnection
                try {
                    conn.connectTimeout = 5000
                    conn.readTimeout = 5000
                    conn.requestMethod = "GET"
                    conn.instanceFollowRedirects = true
                    if (conn.responseCode != 200) {
                        throw IOException("unexpected HTTP ${conn.responseCode}")
                    }
                    val body = conn.inputStream.bufferedReader(Charsets.UTF_8)
                        .use { it.readText().trim() }
                    if (!Regex("^[\\d.]+$").matches(body)) {
                        throw VpnIoException("invalid exit IP response")
                    }
                    body
                } finally {
                    conn.disconnect()
                }
            }
            if (!svc.generationState.isCurrent(sessionId)) return
            outcome.onSuccess { ip ->
                synchronized(svc.generationState) {
                    if (!svc.generationState.isCurrent(sessionId)) return
                    Log.i(TAG, "exit IP verified: $ip")
                    svc.broadcastState(ConnectionState.CONNECTED, exitIp = ip)
                    svc.notificationManager?.notify(1, svc.buildNotification(ConnectionState.CONNECTED))
                }
                // onSuccess is inline, so this return leaves run and skips the remaining
                // endpoints.
                return
            }.onFailure { err ->
                lastError = err
                Log.w(
                    TAG,
                    "exit IP probe attempt ${attemptIndex + 1}/2 " +
                        "failed: ${err.javaClass.simpleName}: ${err.message.orEmpty()}",
                )
            }
        }
        if (!svc.generationState.isCurrent(sessionId)) return
        // Example: a DNS failure on the first attempt followed by a bad body on the second yields
        // EXIT_IP_VERIFY_FAILED. With no endpoints, lastError stays null and the code is
        // TUNNEL_PROBE_FAILED.
        val code = when (lastError) {
            is UnknownHostException -> "DNS_TIMEOUT"
            is VpnIoException -> "EXIT_IP_VERIFY_FAILED"
            else -> "TUNNEL_PROBE_FAILED"
        }
        Log.e(TAG, "exit IP verification exhausted; errorCode=$code")
        svc.releaseResources()
        svc.failConnection(
            sessionId,
            code,
            "VPN 数据链路验证失败，请重试",
        )
    }
}
