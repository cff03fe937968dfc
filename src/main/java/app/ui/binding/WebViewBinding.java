/*
 * Holds a web page screen's views, a toolbar with its title text, a progress bar and the WebView,
 * each set once by the constructor. getRoot returns the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class WebViewBinding implements ViewBinding {
    public final ProgressBar progressBar;
    public final ConstraintLayout rootView;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final WebView webView;

    /**
     * The title is its own TextView field, separate from the toolbar.
     */
    public WebViewBinding(ConstraintLayout rootView, ProgressBar progressBar, Toolbar toolbar, TextView titleText, WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.webView = webView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
