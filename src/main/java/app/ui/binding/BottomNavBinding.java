/*
 * Holds a layout's bottom navigation bar and its outer LinearLayout, which getRoot returns; both
 * are set once by the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.viewbinding.ViewBinding;

public final class BottomNavBinding implements ViewBinding {

    public final BottomNavigationView bottomNavigation;

    public final LinearLayout rootLayout;

    public BottomNavBinding(LinearLayout rootLayout, BottomNavigationView bottomNavigationView) {
        this.rootLayout = rootLayout;
        this.bottomNavigation = bottomNavigationView;
    }

    @Override
    public final View getRoot() {
        return rootLayout;
    }
}
