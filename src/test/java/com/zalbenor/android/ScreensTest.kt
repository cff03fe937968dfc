/*
 * Drives single screens through Robolectric against the shared test server and checks what each
 * one shows and sends. The web page is fed progress and page-finished events through its own
 * WebView clients. The update screen is followed from the download click through the
 * unknown-sources settings request to the install intent, with a missing address and a failed
 * download as the other outcomes. The two payment screens post to the server, which answers unpaid
 * until setPaid(true), and the preferences provider is round-tripped for every value type it
 * stores.
 */
package com.zalbenor.android

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.zalbenor.android.activity.GoogleBillingResultSubmitActivity
import com.zalbenor.android.activity.PaymentResultSubmitActivity
import com.zalbenor.android.activity.UpdateActivity
import com.zalbenor.android.activity.WebViewActivity
import com.zalbenor.android.sphelper.SPContentProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Web page, app update, purchase and payment submits, preferences provider. */
class ScreensTest : AppTestBase() {

    @Test
    fun webPageShowsItsTitleLoadsItsUrlAndShowsProgress() {
        // The screen takes its heading and address from the "Title" and "Url" extras; the shadow
        // records the last URL handed to loadUrl.
        val intent = Intent(app, WebViewActivity::class.java).putExtra("Title", "帮助中心").putExtra("Url", "https://help.example.org/")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals("帮助中心", page.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("https://help.example.org/", shadowOf(webView).lastLoadedUrl)

        val progress = page.findViewById<ProgressBar>(R.id.progressBar)
        // Robolectric's WebView fetches nothing, so the test calls the page's own WebChromeClient
        // and WebViewClient; the bar must take the reported 40 and then hide when the page
        // finishes.
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 40)
        assertEquals(40, progress.progress)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://help.example.org/")
        assertEquals(View.GONE, progress.visibility)
    }

    /**
     * The downloadUrl extra is put only for a non-null url, so update(null) reaches the screen's
     * missing-address branch.
     */
    private fun update(url: String?): UpdateActivity {
        val intent = Intent(app, UpdateActivity::class.java).putExtra("title", "发现 1.1.0")
        url?.let { intent.putExtra("downloadUrl", it) }
        return Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
    }

    @Test
    fun updateDownloadsShowsProgressAndAsksToInstall() {
        val screen = update(server.baseUrl() + "/download/update.apk")
        assertEquals("发现 1.1.0", screen.findViewById<TextView>(R.id.update_title).text.toString())
        screen.findViewById<View>(R.id.update_action_right).performClick()
        // The left action must already be disabled right after the click, while the download is
        // still running.
        assertTrue(!screen.findViewById<View>(R.id.update_action_left).isEnabled)

        // The download runs off the main thread, so the test polls until the screen asks for a
        // result; by then the bar must read 100 and the file must hold the server's full byte
        // count.
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        assertEquals(100, screen.findViewById<ProgressBar>(R.id.update_progress).progress)
        val file = File(screen.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "update.apk")
        assertEquals(server.downloadSize().toLong(), file.length())
        val askToAllow = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, askToAllow.action)

        // The result code passed is 0 (RESULT_CANCELED), yet the install still starts, so the
        // screen goes by canRequestPackageInstalls, switched on just before, and not by the result
        // code.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(screen).receiveResult(askToAllow, 0, null)
        val install = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed to the installer as a content URI under the app's FileProvider
        // authority, and the screen closes itself once the install is started.
        assertEquals("com.zalbenor.android.fileprovider", install.data!!.authority)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun updateWithoutUrlSaysSoAndCloses() {
        val screen = update(null)
        screen.findViewById<View>(R.id.update_action_right).performClick()
        assertEquals("缺少下载地址", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun failedDownloadSaysSoAndEnablesTheButtonsAgain() {
        // The server has no missing.apk, so this download fails.
        val screen = update(server.baseUrl() + "/download/missing.apk")
        val download = screen.findViewById<View>(R.id.update_action_right)
        download.performClick()
        // The download button comes back enabled only after the failure is handled, so it marks
        // when the toast and status text can be checked.
        waitUntil { download.isEnabled }
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.update_action_left).isEnabled)
        assertEquals("点击下载开始更新", screen.findViewById<TextView>(R.id.update_status).text.toString())
    }

    /**
     * Payment results arrive asynchronously, so the title is polled instead of read once.
     */
    private fun TextView.awaitText(text: String) = waitUntil { this.text.toString() == text }

    @Test
    fun purchasesArePostedAndTheirResultShown() {
        val purchases = """[{"orderId":"GPA.1","purchaseToken":"t1"},{"orderId":"GPA.2","purchaseToken":"t2"}]"""
        val intent = Intent(app, GoogleBillingResultSubmitActivity::class.java).putExtra("Name", "vip_month").putExtra("PurchasesJson", purchases)
        // The server keeps payments from earlier tests, so only the increase is counted.
        val before = server.payments().size
        val unpaid = Robolectric.buildActivity(GoogleBillingResultSubmitActivity::class.java, intent).setup().get()
        unpaid.findViewById<TextView>(R.id.top_title_tv).awaitText("支付结果未确认，请稍后重试")
        // One post per purchase, in array order: the last post carries the second order id.
        assertEquals(2, server.payments().size - before)
        assertTrue(server.payments().last().contains("\"orderId\":\"GPA.2\""))

        // setPaid changes the server's answer only for later posts, so a fresh screen is built to
        // see the confirmed title.
        server.setPaid(true)
        val paid = Robolectric.buildActivity(GoogleBillingResultSubmitActivity::class.java, intent).setup().get()
        paid.findViewById<TextView>(R.id.top_title_tv).awaitText("支付结果已确认")
        assertEquals(View.GONE, paid.findViewById<View>(R.id.progress_bar).visibility)

        // With no extras the screen shows its missing-parameters text at once, without a network
        // call, so no wait is needed.
        val missing = Robolectric.buildActivity(GoogleBillingResultSubmitActivity::class.java).setup().get()
        assertEquals("缺少参数", missing.findViewById<TextView>(R.id.top_title_tv).text.toString())
    }

    @Test
    fun savedPaymentResultIsPostedAndItsResultShown() {
        val missing = Robolectric.buildActivity(PaymentResultSubmitActivity::class.java).setup().get()
        assertEquals("缺少参数", missing.findViewById<TextView>(R.id.top_title_tv).text.toString())

        // commit() writes synchronously, so the saved result is already in the prefs when the
        // screen below reads it.
        app.getSharedPreferences("PrefPurchase", Context.MODE_PRIVATE).edit().putString("LastPaymentResult", "trade_no=2026&status=TRADE_SUCCESS").commit()
        server.setPaid(true)
        val screen = Robolectric.buildActivity(PaymentResultSubmitActivity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.top_title_tv).awaitText("支付结果已确认")
        // The saved string is posted unparsed, as the single "result" field of a JSON object.
        assertEquals("""{"result":"trade_no=2026&status=TRADE_SUCCESS"}""", server.payments().last())
    }

    @Test
    fun preferencesProviderRoundTripsEachTypeAndDeletes() {
        Robolectric.setupContentProvider(SPContentProvider::class.java, "com.zalbenor.android.sphelper")
        val resolver = app.contentResolver
        // The key is the URI path, while type and default travel as query parameters; default=0 is
        // what a read of a missing key returns.
        fun uri(key: String, type: String) = Uri.parse("content://com.zalbenor.android.sphelper/$key?type=$type&default=0")
        // Column 1 of the first row is read as a string, so every type is compared by its text
        // form.
        fun read(key: String, type: String) = resolver.query(uri(key, type), null, null, null, null)!!.use { it.moveToFirst(); it.getString(1) }
        // 9_000_000_000 is above Int.MAX_VALUE (2,147,483,647), so a long stored or read back as
        // an int would show up here.
        val values = mapOf("string" to "深圳", "int" to 42, "long" to 9_000_000_000L, "float" to 1.5f, "boolean" to true)
        for ((type, value) in values) {
            val row = ContentValues()
            // ContentValues.put is overloaded by value type, so each value is put through a branch
            // where its static type picks the matching overload.
            when (value) {
                is String -> row.put(type, value)
                is Int -> row.put(type, value)
                is Long -> row.put(type, value)
                is Float -> row.put(type, value)
                is Boolean -> row.put(type, value)
            }
            resolver.insert(uri("k_$type", type), row)
            assertEquals(value.toString(), read("k_$type", type))
        }
        // update and delete each report one affected row for the existing key.
        assertEquals(1, resolver.update(uri("k_int", "int"), ContentValues().apply { put("int", 7) }, null, null))
        assertEquals("7", read("k_int", "int"))
        assertEquals(1, resolver.delete(uri("k_int", "int"), null, null))
        // After the delete the key is gone, so the query falls back to default=0 and reads "0".
        assertEquals("0", read("k_int", "int"))
    }
}
