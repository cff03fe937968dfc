/*
 * Holds two views of one layout, the root ConstraintLayout that getRoot returns and a
 * FragmentContainerView, both set once by the constructor.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBinding;

public final class MainLayoutBinding implements ViewBinding {
    public final FragmentContainerView fragmentContainer;
    public final ConstraintLayout rootView;

    public MainLayoutBinding(ConstraintLayout rootView, FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
