/*
 * Shows a web page with a toolbar title and a progress bar. createBinding inflates the layout by
 * hand and throws, naming the first missing view, if any is absent. onCreate turns on JavaScript
 * and DOM storage, turns off zoom, attaches LoadingWebViewClient and ProgressChromeClient, and
 * loads the Url extra. Back and up first walk the WebView's own history and leave the screen only
 * when it has none; up then finishes directly, while back defers to default handling.
 */
package com.zalbenor.android.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.binding.WebViewBinding
import com.zalbenor.android.R
import ui.BaseBindingActivity
import ui.LoadingWebViewClient
import ui.ProgressChromeClient

class WebViewActivity : BaseBindingActivity() {

    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.activity_webview, null, false)
        val layout = view as ConstraintLayout
        // missingId moves forward with each check; if the progress bar exists but the toolbar does
        // not, it stays at R.id.toolbar and the message carries that resource name.
        var missingId = R.id.progressBar
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
        if (progressBar != null) {
            missingId = R.id.statusBarSpacer
            if (ViewBindings.findChildViewById<View>(view, R.id.statusBarSpacer) != null) {
                missingId = R.id.toolbar
                val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                if (toolbar != null) {
                    missingId = R.id.titleText
                    val titleText = ViewBindings.findChildViewById<TextView>(view, R.id.titleText)
                    if (titleText != null) {
                        missingId = R.id.webView
                        val webView = ViewBindings.findChildViewById<WebView>(view, R.id.webView)
                        if (webView != null) {
                            // statusBarSpacer must exist but is not kept in the binding.
                            return WebViewBinding(layout, progressBar, toolbar, titleText, webView)
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * The page history is checked first, so back steps through earlier pages before leaving the
     * screen.
     */
    override fun onBackPressed() {
        if ((binding as WebViewBinding).webView.canGoBack()) {
            (binding as WebViewBinding).webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar((binding as WebViewBinding).toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The visible title comes from titleText, not from the action bar's own title.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Get parameters from Intent
        val intent = intent
        // A null intent or a missing Title extra leaves the title empty.
        val title = intent?.getStringExtra("Title") ?: ""
        (binding as WebViewBinding).titleText.text = title

        // Setup WebView
        val webView = (binding as WebViewBinding).webView
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // DOM storage gives pages localStorage and sessionStorage; without it, scripts using them
        // fail.
        settings.domStorageEnabled = true
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)

        // Both clients receive this activity, and they are set before loadUrl so they see the
        // first page load.
        webView.webViewClient = LoadingWebViewClient(this)
        webView.webChromeClient = ProgressChromeClient(this)

        // Load URL
        val url = intent?.getStringExtra("Url")
        // Without a Url extra the WebView stays blank and no error is shown.
        if (url != null) {
            (binding as WebViewBinding).webView.loadUrl(url)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Unlike onBackPressed, up with no history finishes directly instead of going through
        // default back handling.
        if ((binding as WebViewBinding).webView.canGoBack()) {
            (binding as WebViewBinding).webView.goBack()
        } else {
            finish()
        }
        return true
    }
}
