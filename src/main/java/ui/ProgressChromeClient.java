/*
 * Chrome client that copies each load-progress value (0 to 100) into the activity's progress bar,
 * which LoadingWebViewClient shows and hides.
 */
package ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalbenor.android.activity.WebViewActivity;

import app.ui.binding.WebViewBinding;

/**
 * Assumes the activity's binding is a WebViewBinding.
 */
public final class ProgressChromeClient
        extends WebChromeClient
{
    public final WebViewActivity activity;
    public ProgressChromeClient(WebViewActivity activity)
    {
        this.activity = activity;
    }
    @Override public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        (((WebViewBinding) activity.getBinding()).progressBar).setProgress(newProgress);
    }
}
