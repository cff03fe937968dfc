package com.zalbenor.android

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.repository.NodeRepository
import com.zalbenor.android.activity.LoginActivity
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.vpn.model.NodeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Mine tab, Settings, About, Help and Privacy. */
class MineAndInfoTest : AppTestBase() {

    private val settings get() = app.getSharedPreferences("xiaoermen_prefs", Context.MODE_PRIVATE)

    private fun mine(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navController.navigate(R.id.mineFragment)
        waitUntil { main.findViewById<View>(R.id.mine_version) != null }
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun mineShowsVersionRegionAndLastStatus() {
        val main = mine()
        assertEquals("1.0.0", main.text(R.id.mine_version))
        assertEquals("v1.0.0", main.text(R.id.mine_version_label))
        assertEquals("未知", main.text(R.id.mine_region))
        assertEquals("未知", main.text(R.id.mine_status))

        NodeRepository.nodes = listOf(NodeConfig("sg-01", "新加坡 01", "SG", "", "10.0.0.2", 8443, "shadowsocks"))
        NodeRepository.selectedId = "sg-01"
        settings.edit().putString("last_connection_state", "CONNECTED").commit()
        val again = mine()
        assertEquals("新加坡", again.text(R.id.mine_region))
        assertEquals("已连接", again.text(R.id.mine_status))
    }

    @Test
    fun autoReconnectIsKeptAcrossARestart() {
        val main = mine()
        val switch = main.findViewById<SwitchCompat>(R.id.mine_auto_reconnect)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(settings.getBoolean("auto_reconnect", true))
        assertFalse(mine().findViewById<SwitchCompat>(R.id.mine_auto_reconnect).isChecked)
    }

    @Test
    fun copyPutsTheDiagnosticsReportOnTheClipboard() {
        NodeRepository.nodes = listOf(NodeConfig("jp-01", "日本 01", "JP", "东京", "198.51.100.7", 8388, "shadowsocks"))
        val main = mine()
        main.findViewById<View>(R.id.mine_row_copy).performClick()
        val report = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(
            "诊断信息\n当前地区：日本 · 东京\n节点地址：198.51.100.7:8388\n协议：shadowsocks\n自动重连：是\n通知：是\n分应用代理：否",
            report,
        )
        assertEquals("诊断信息已复制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rowsOpenTheirScreensAndBackReturns() {
        val main = mine()
        val rows = mapOf(
            R.id.mine_row_app_proxy to R.id.appProxyFragment,
            R.id.mine_row_settings to R.id.settingsFragment,
            R.id.mine_row_about to R.id.aboutFragment,
            R.id.mine_row_help to R.id.helpFragment,
            R.id.mine_row_privacy to R.id.privacyFragment,
        )
        for ((row, screen) in rows) {
            main.findViewById<View>(row).performClick()
            waitUntil { main.navController.currentDestination!!.id == screen }
            assertEquals(View.GONE, main.findViewById<View>(R.id.bottomNavigation).visibility)
            main.onBackPressed()
            waitUntil { main.findViewById<View>(R.id.mine_row_copy) != null }
        }
    }

    @Test
    fun signOutEndsTheSession() {
        app.getSharedPreferences("xiaoermen_auth", Context.MODE_PRIVATE).edit().putString("token", "t").commit()
        val main = mine()
        main.findViewById<View>(R.id.mine_logout).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(app.getSharedPreferences("xiaoermen_auth", Context.MODE_PRIVATE).getString("token", null))
    }

    @Test
    fun settingsKeepsItsSwitchesAndMineShowsThemAfterBack() {
        val main = mine()
        fun mineSwitch() = main.findViewById<SwitchCompat>(R.id.mine_auto_reconnect)
        fun settingsAndBack(change: () -> Unit) {
            main.findViewById<View>(R.id.mine_row_settings).performClick()
            waitUntil { main.findViewById<View>(R.id.settings_notification_switch) != null }
            change()
            main.findViewById<View>(R.id.settings_back).performClick()
            waitUntil { main.navController.currentDestination!!.id == R.id.mineFragment && mineSwitch() != null }
        }
        mineSwitch().performClick()
        settingsAndBack {
            assertFalse(main.findViewById<SwitchCompat>(R.id.settings_vpn_switch).isChecked)
            main.findViewById<View>(R.id.settings_notification_switch).performClick()
            main.findViewById<View>(R.id.settings_vpn_switch).performClick()
        }
        assertFalse(settings.getBoolean("notifications", true))
        assertTrue(settings.getBoolean("auto_reconnect", false))
        assertTrue(mineSwitch().isChecked)
        mineSwitch().performClick()
        settingsAndBack {}
        assertFalse(settings.getBoolean("auto_reconnect", true))
        assertFalse(mineSwitch().isChecked)
    }

    @Test
    fun aboutHelpAndPrivacyShowAndHelpGoesBack() {
        val main = mine()
        main.navController.navigate(R.id.aboutFragment)
        waitUntil { main.findViewById<View>(R.id.about_version) != null }
        assertEquals("版本 1.0.0", main.text(R.id.about_version))

        main.navController.navigate(R.id.privacyFragment)
        waitUntil { main.findViewById<View>(R.id.privacy_text) != null }

        main.navController.navigate(R.id.helpFragment)
        waitUntil { main.findViewById<View>(R.id.help_back) != null }
        main.findViewById<View>(R.id.help_back).performClick()
        waitUntil { main.navController.currentDestination!!.id == R.id.privacyFragment }
    }
}
