/*
 * Main screen: a bottom navigation bar tied to a navigation host. Before super.onCreate it turns
 * on edge-to-edge drawing, through EdgeToEdgeHelper on Android 12 and later and through
 * AuthSession below that. It then pads the root by the system insets on top of the layout's own
 * padding. Bar and controller are linked both ways: item taps go through NavItemSelectedListener,
 * and destination changes reach BottomNavDestinationListener and NavDestinationListener. Back and
 * up pop the navigation stack before default handling.
 */
package com.zalbenor.android.activity

import android.os.Build
import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.binding.BottomNavBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalbenor.android.R
import display.EdgeToEdgeHelper
import session.AuthSession
import navui.BottomNavDestinationListener
import support.NavItemSelectedListener
import ui.BaseBindingActivity
import ui.InsetsPaddingListener
import ui.NavDestinationListener
import java.lang.ref.WeakReference

class MainActivity : BaseBindingActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set in onCreate; the back and up handlers depend on it being ready.
     */
    lateinit var navController: NavController

    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        var missingId = R.id.bottomNavigation
        val bottomNavigation = ViewBindings.findChildViewById<BottomNavigationView>(view, R.id.bottomNavigation)
        if (bottomNavigation != null) {
            missingId = R.id.fragmentContainer
            if (ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.fragmentContainer) != null) {
                // The root must be a LinearLayout or this cast throws ClassCastException; the
                // fragment container is checked but not kept in the binding.
                return BottomNavBinding(view as LinearLayout, bottomNavigation)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBackPressed() {
        if (!navController.popBackStack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so this window setup is in place before the base class does
        // its own setup.
        if (Build.VERSION.SDK_INT >= 31) {
            EdgeToEdgeHelper(this).enable()
        } else {
            AuthSession(this).enable()
        }
        super.onCreate(savedInstanceState)

        // Apply window insets on top of the initial padding
        val bottomNavContainer = binding.root
        // The layout's own padding is read once, before any insets arrive, so the listener always
        // has the same base to add insets to.
        val initialPaddingLeft = bottomNavContainer.paddingLeft
        val initialPaddingTop = bottomNavContainer.paddingTop
        val initialPaddingRight = bottomNavContainer.paddingRight
        val initialPaddingBottom = bottomNavContainer.paddingBottom
        val windowInsetsListener = InsetsPaddingListener(
            initialPaddingLeft, initialPaddingTop,
            initialPaddingRight, initialPaddingBottom
        )
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavContainer, windowInsetsListener)
        // Asks the system to send insets now, so the listener runs even if the first insets pass
        // has already gone by.
        ViewCompat.requestApplyInsets(bottomNavContainer)

        // Looks the host up by the same id that createBinding checked, so the lookup finds the
        // container that was verified to exist.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment
        navController = navHostFragment.navController

        val navView = (binding as BottomNavBinding).bottomNavigation
        navView.setOnItemSelectedListener(NavItemSelectedListener(7, navController))
        navController.addOnDestinationChangedListener(
            BottomNavDestinationListener(WeakReference(navView), navController)
        )

        navController.addOnDestinationChangedListener(NavDestinationListener(this))
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.popBackStack() || super.onSupportNavigateUp()
    }
}
