package com.zalbenor.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.home.HomeViewModel
import app.vpn.ConnectionState as ServiceState
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.ui.home.HomeFragment
import com.zalbenor.android.vpn.XMVpnService
import com.zalbenor.android.vpn.model.NodeConfig
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The main shell's bottom bar, and connecting from Home. */
class MainAndHomeTest : AppTestBase() {

    private val node = NodeConfig("jp-tokyo-01", "日本 东京 01", "JP", "东京", "127.0.0.1", 8388, "shadowsocks", "aes-256-gcm")

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.shown(): Fragment {
        val host = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment
        return host.childFragmentManager.fragments.first()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun serviceState(state: String, extras: Intent.() -> Unit = {}) {
        app.sendBroadcast(Intent(XMVpnService.ACTION_VPN_STATE_CHANGED).setPackage(app.packageName)
            .putExtra(XMVpnService.EXTRA_VPN_STATE, state).apply(extras))
        waitUntil { true }
    }

    @Test
    fun bottomBarSwitchesTabsAndHidesOnInnerScreens() {
        val main = main()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(R.id.homeFragment, main.navController.currentDestination!!.id)
        assertEquals(View.VISIBLE, bar.visibility)

        bar.selectedItemId = R.id.mineFragment
        waitUntil { main.navController.currentDestination!!.id == R.id.mineFragment }
        assertEquals(View.VISIBLE, bar.visibility)

        main.navController.navigate(R.id.settingsFragment)
        waitUntil { bar.visibility == View.GONE }
        main.onBackPressed()
        waitUntil { bar.visibility == View.VISIBLE }
        assertEquals(R.id.mineFragment, bar.selectedItemId)
    }

    @Test
    fun homeFollowsTheServiceWhileAnotherTabIsShownAndAfterItsReturn() {
        // A collector still rendering into Home's destroyed view would crash the main thread.
        var crash: Throwable? = null
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        val main = main()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bar.selectedItemId = R.id.mineFragment
        waitUntil { main.navController.currentDestination!!.id == R.id.mineFragment }
        serviceState("CONNECTED") { putExtra(XMVpnService.EXTRA_EXIT_IP, "203.0.113.9") }

        bar.selectedItemId = R.id.homeFragment
        waitUntil { main.navController.currentDestination!!.id == R.id.homeFragment && main.visible(R.id.layoutTraffic) }
        assertEquals("203.0.113.9", main.text(R.id.txtDownloadTotal))
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertNull(crash)
    }

    @Test
    fun connectWithoutNodeShowsTheNoNodeError() {
        val main = main()
        main.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { main.visible(R.id.layoutStatus) }
        assertEquals("请先选择一个节点", main.text(R.id.txtStatus))
        assertEquals("请选择节点", main.text(R.id.btnSecondary))
    }

    @Test
    fun connectAsksForVpnPermissionOnceAndADenialShowsTheError() {
        val main = main()
        val home = main.shown() as HomeFragment
        home.viewModel.selectedNode.value = node
        main.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitUntil { main.visible(R.id.layoutStatus) }
        assertEquals("未授予 VPN 权限，无法建立连接", main.text(R.id.txtStatus))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun grantedConnectSendsTheConnectIntentAndFollowsTheService() {
        ShadowVpnService.setPrepareResult(null)
        val main = main()
        val home = main.shown() as HomeFragment
        home.viewModel.selectedNode.value = node
        main.findViewById<View>(R.id.btnPrimary).performClick()
        waitUntil { main.visible(R.id.progressLoading) }

        val connect = shadowOf(app).nextStartedService
        assertEquals(XMVpnService.ACTION_CONNECT, connect.action)
        assertEquals("127.0.0.1", connect.getStringExtra(XMVpnService.EXTRA_SERVER_HOST))
        assertEquals(8388, connect.getIntExtra(XMVpnService.EXTRA_SERVER_PORT, 0))
        assertEquals("日本 · 东京", main.text(R.id.btnSecondary))

        serviceState("CONNECTED") { putExtra(XMVpnService.EXTRA_EXIT_IP, "203.0.113.9") }
        assertEquals(true, main.visible(R.id.layoutTraffic))
        assertEquals("203.0.113.9", main.text(R.id.txtDownloadTotal))
        val started = main.text(R.id.txtDuration)
        Thread.sleep(1100)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(started, main.text(R.id.txtDuration))

        main.findViewById<View>(R.id.btnTertiary).performClick()
        assertEquals(XMVpnService.ACTION_DISCONNECT, shadowOf(app).nextStartedService.action)
        waitUntil { main.visible(R.id.btnPrimary) && !main.visible(R.id.layoutTraffic) }
    }

    @Test
    fun serviceErrorShowsItsMessageAndRetryConnectsAgain() {
        ShadowVpnService.setPrepareResult(null)
        val main = main()
        val viewModel = (main.shown() as HomeFragment).viewModel
        viewModel.selectedNode.value = node
        serviceState("ERROR") { putExtra(XMVpnService.EXTRA_ERROR_CODE, "TUNNEL_PROBE_FAILED"); putExtra(XMVpnService.EXTRA_ERROR_MESSAGE, "VPN 隧道验证失败，请重试") }
        assertEquals("VPN 隧道验证失败，请重试", main.text(R.id.txtStatus))
        assertEquals(true, main.visible(R.id.layoutStatus))

        main.findViewById<View>(R.id.btnQuaternary).performClick()
        waitUntil { !main.visible(R.id.layoutStatus) }
        assertNull(viewModel.errorState.value)
        assertEquals(XMVpnService.ACTION_CONNECT, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun stopAfterFailureKeepsTheErrorAndLateConnectingKeepsConnected() {
        val viewModel = HomeViewModel(app)
        viewModel.onServiceState(ServiceState.ERROR, null)
        viewModel.onServiceState(ServiceState.DISCONNECTED, null)
        assertEquals(model.ConnectionState.ERROR, viewModel.connectionState.value)
        assertEquals("UNKNOWN", viewModel.errorState.value!!.code)

        viewModel.onServiceState(ServiceState.CONNECTED, null)
        viewModel.onServiceState(ServiceState.CONNECTING, null)
        assertEquals(model.ConnectionState.CONNECTED, viewModel.connectionState.value)
        assertNull(viewModel.errorState.value)
    }
}
