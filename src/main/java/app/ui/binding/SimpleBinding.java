/*
 * Wraps the root LinearLayout of a small layout together with a kind tag. Both getRoot branches
 * return the same layout, so kind never changes the result.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SimpleBinding implements ViewBinding {
    public final int kind;
    public final LinearLayout rootLayout;

    public SimpleBinding(LinearLayout rootLayout, int kind) {
        this.kind = kind;
        this.rootLayout = rootLayout;
    }

    @Override
    public final View getRoot() {
        switch (kind) {
            case 0:
                return this.rootLayout;
            default:
                return this.rootLayout;
        }
    }
}
