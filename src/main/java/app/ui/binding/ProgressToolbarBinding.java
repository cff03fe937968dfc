/*
 * Inflates the progress toolbar layout and binds its views, failing at once if any expected child
 * is absent. inflate looks each view up in a fixed order. It keeps the id being sought in i2, so
 * the error names exactly the first missing view. getRoot returns the inflated ConstraintLayout
 * itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalbenor.android.R;

import util.Closeables;
import androidx.viewbinding.ViewBinding;

public final class ProgressToolbarBinding implements ViewBinding {

    public final ProgressBar progressBar;

    public final TextView subtitleText;

    public final ConstraintLayout rootView;

    public final TextView titleText;

    public final Toolbar toolbar;

    public ProgressToolbarBinding(ConstraintLayout constraintLayout, ProgressBar progressBar, TextView textView, TextView textView2, Toolbar toolbar) {
        this.rootView = constraintLayout;
        this.progressBar = progressBar;
        this.titleText = textView;
        this.subtitleText = textView2;
        this.toolbar = toolbar;
    }

    public static ProgressToolbarBinding inflate(LayoutInflater layoutInflater) {
        // Inflated with no parent and not attached, so the layout_ attributes on the root in the
        // XML are ignored.
        View inflate = layoutInflater.inflate(R.layout.layout_progress_toolbar, null, false);
        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
        // i2 holds the id of the lookup about to run, so a failed check leaves it on the missing
        // view.
        int i2 = R.id.progress_bar;
        ProgressBar progressBar = (ProgressBar) Closeables.findChildViewById(inflate, R.id.progress_bar);
        if (progressBar != null) {
            i2 = R.id.title_bar;
            // title_bar is only checked for presence; the binding keeps no field for it.
            if (Closeables.findChildViewById(inflate, R.id.title_bar) != null) {
                i2 = R.id.top_title_tv;
                TextView textView = (TextView) Closeables.findChildViewById(inflate, R.id.top_title_tv);
                if (textView != null) {
                    i2 = R.id.tv_license_status;
                    TextView textView2 = (TextView) Closeables.findChildViewById(inflate, R.id.tv_license_status);
                    if (textView2 != null) {
                        i2 = R.id.wizard_toolbar;
                        Toolbar toolbar = (Toolbar) Closeables.findChildViewById(inflate, R.id.wizard_toolbar);
                        if (toolbar != null) {
                            return new ProgressToolbarBinding(constraintLayout, progressBar, textView, textView2, toolbar);
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. For example, a missing top_title_tv gives "Missing
        // required view with ID: " followed by that id's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
    }

    @Override
    public final View getRoot() {
        return rootView;
    }
}
