/*
 * Drives the app through MainActivity. It installs fake packages into the shadow package manager,
 * opens the per-app proxy screen, changes the mode and ticked apps, and saves. It then checks the
 * choices on a fresh activity, in the copied diagnostics report, and in the allowed apps the VPN
 * builder received on connect.
 */
package com.zalbenor.android

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.vpn.XMVpnService
import device.ShadowVpnServiceBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The per-app proxy screen lists the installed apps and keeps the chosen mode and apps. */
class AppProxyTest : AppTestBase() {

    /**
     * Adds a package with a fixed label, so the screen's list shows a known name for it.
     */
    private fun install(packageName: String, label: String) {
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    /**
     * Builds and resumes a new MainActivity, navigates to the screen and waits for the expected
     * number of rows, because they appear asynchronously. The default of two matches tests that
     * install two apps.
     */
    private fun openAppProxy(apps: Int = 2): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navController.navigate(R.id.appProxyFragment)
        waitUntil { rows(main).size == apps }
        return main
    }

    /**
     * Returns no rows until the list view exists. Every child is cast to CheckBox, and only
     * children currently laid out are counted.
     */
    private fun rows(main: MainActivity): List<CheckBox> {
        val list = main.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }

    @Test
    fun chosenModeAndAppsAreKeptAndReported() {
        install("org.example.browser", "浏览器")
        install("org.example.chat", "聊天")
        val main = openAppProxy()
        // Both labels are listed in this order, and global mode is selected before anything is
        // saved.
        assertEquals(listOf("浏览器", "聊天"), rows(main).map { it.text.toString() })
        assertEquals(R.id.radioGlobal, main.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)

        main.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioSplit)
        rows(main).first { it.text == "聊天" }.performClick()
        // The tick is applied asynchronously, so the test waits for it before saving.
        waitUntil { rows(main).first { it.text == "聊天" }.isChecked }
        main.findViewById<View>(R.id.button).performClick()

        // A second activity can only show these choices if they were saved, not kept in the first
        // screen's state.
        val again = openAppProxy()
        waitUntil { again.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId == R.id.radioSplit }
        assertTrue(rows(again).first { it.text == "聊天" }.isChecked)
        assertFalse(rows(again).first { it.text == "浏览器" }.isChecked)

        again.navController.navigate(R.id.mineFragment)
        waitUntil { again.findViewById<View>(R.id.mine_row_copy) != null }
        // The copy row puts the diagnostics report on the clipboard. With split mode saved, the
        // report must end with the per-app proxy line set to yes.
        again.findViewById<View>(R.id.mine_row_copy).performClick()
        val report = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(report, report.endsWith("分应用代理：是"))
    }

    @Test
    fun theTunnelAdmitsOnlyTheSavedAppsInSplitMode() {
        // Registers a new account and uses its token so requests are authorised. nanoTime keeps
        // the email unique across runs against the shared server.
        ApiClient.authToken = runBlocking { ApiClient.register("split${System.nanoTime()}@example.org", "secret-pass").getOrThrow() }.token
        // A null prepare result makes VpnService.prepare report that the user has already
        // consented, so connect needs no dialog.
        ShadowVpnService.setPrepareResult(null)
        fun save(mode: Int, vararg ticked: String) {
            val main = openAppProxy(apps = 3)
            main.findViewById<RadioGroup>(R.id.radioGroup).check(mode)
            // Clicks only the rows whose tick differs from the wanted set, so each click toggles a
            // row into agreement.
            rows(main).filter { it.isChecked != (it.text.toString() in ticked) }.forEach { it.performClick() }
            waitUntil { rows(main).all { it.isChecked == (it.text.toString() in ticked) } }
            main.findViewById<View>(R.id.button).performClick()
        }
        fun connect(): List<String> {
            // Clearing old broadcasts means only this connect's CONNECTED state can end the wait.
            shadowOf(app).clearBroadcastIntents()
            val service = Robolectric.buildService(XMVpnService::class.java).create().withIntent(
                Intent(app, XMVpnService::class.java).setAction(XMVpnService.ACTION_CONNECT)
                    .putExtra(XMVpnService.EXTRA_NODE_ID, "jp-tokyo-01").putExtra(XMVpnService.EXTRA_SERVER_HOST, "127.0.0.1")
                    .putExtra(XMVpnService.EXTRA_SERVER_PORT, 8388),
            ).startCommand(0, 1)
            // Connecting gets a 20-second limit instead of the default 10.
            waitUntil(20_000) { shadowOf(app).broadcastIntents.any { it.getStringExtra(XMVpnService.EXTRA_VPN_STATE) == "CONNECTED" } }
            // Destroying the service ends this connection before the next connect starts.
            service.destroy()
            // The shadow builder records the allowed apps of the last tunnel built. Sorting makes
            // the comparison independent of order.
            return ShadowVpnServiceBuilder.lastAllowedApplications.sorted()
        }
        install("org.example.browser", "浏览器")
        install("org.example.chat", "聊天")
        install("org.example.maps", "地图")
        save(R.id.radioSplit, "浏览器", "聊天")
        // Split mode admits exactly the two ticked apps.
        assertEquals(listOf("org.example.browser", "org.example.chat"), connect())
        save(R.id.radioGlobal, "地图")
        // In global mode the recorded list is empty even though one app is ticked.
        assertEquals(emptyList<String>(), connect())
        save(R.id.radioSplit, "地图", "聊天")
        // The chat app is removed after saving, so only the still-installed maps app is admitted.
        shadowOf(app.packageManager).removePackage("org.example.chat")
        assertEquals(listOf("org.example.maps"), connect())
    }
}
