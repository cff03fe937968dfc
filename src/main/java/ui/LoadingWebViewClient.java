/*
 * WebView client that shows the activity's progress bar when a page starts loading and hides it
 * when loading finishes.
 */
package ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbenor.android.activity.WebViewActivity;

import app.ui.binding.WebViewBinding;

public final class LoadingWebViewClient
        extends WebViewClient
{
    public final WebViewActivity activity;
    public LoadingWebViewClient(WebViewActivity activity)
    {
        this.activity = activity;
    }
    /**
     * 8 is View.GONE, so the hidden bar frees its layout space; onPageStarted sets 0,
     * View.VISIBLE. Both calls assume the activity's binding is a WebViewBinding.
     */
    @Override public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((WebViewBinding) activity.getBinding()).progressBar.setVisibility(8);
    }

    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ((WebViewBinding) activity.getBinding()).progressBar.setVisibility(0);
    }
}
