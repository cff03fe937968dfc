package com.zalbenor.android

import android.content.ClipboardManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalbenor.android.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 8: the per-app proxy screen lists the installed apps and keeps the chosen mode and apps. */
class AppProxyTest : AppTestBase() {

    private fun install(packageName: String, label: String) {
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    private fun openAppProxy(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navController.navigate(R.id.appProxyFragment)
        waitUntil { rows(main).size == 2 }
        return main
    }

    private fun rows(main: MainActivity): List<CheckBox> {
        val list = main.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }

    @Test
    fun chosenModeAndAppsAreKeptAndReported() {
        install("org.example.browser", "浏览器")
        install("org.example.chat", "聊天")
        val main = openAppProxy()
        assertEquals(listOf("浏览器", "聊天"), rows(main).map { it.text.toString() })
        assertEquals(R.id.radioGlobal, main.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)

        main.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioSplit)
        rows(main).first { it.text == "聊天" }.performClick()
        waitUntil { rows(main).first { it.text == "聊天" }.isChecked }
        main.findViewById<View>(R.id.button).performClick()

        val again = openAppProxy()
        waitUntil { again.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId == R.id.radioSplit }
        assertTrue(rows(again).first { it.text == "聊天" }.isChecked)
        assertFalse(rows(again).first { it.text == "浏览器" }.isChecked)

        again.navController.navigate(R.id.mineFragment)
        waitUntil { again.findViewById<View>(R.id.mine_row_copy) != null }
        again.findViewById<View>(R.id.mine_row_copy).performClick()
        val report = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(report, report.endsWith("分应用代理：是"))
    }
}
