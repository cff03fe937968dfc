/*
 * Hosts the login and registration screens inside a navigation host. createBinding inflates the
 * layout by hand and fails fast if the nav host or the status bar spacer is missing. onCreate then
 * takes the NavController from the hosted NavHostFragment. Back and up both pop the navigation
 * stack before falling back to default handling. On a fresh start, the intent can jump straight to
 * registration or carry a flag that shows why the last session ended.
 */
package com.zalbenor.android.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.binding.MainLayoutBinding
import com.zalbenor.android.R
import ui.BaseBindingActivity

class LoginActivity : BaseBindingActivity() {

    /**
     * Set in onCreate; the back and up handlers read it and would throw if they ran earlier.
     */
    lateinit var navController: NavController

    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.activity_login, null, false)
        val layout = view as ConstraintLayout
        // missingId follows the view being checked, so the exception names the first absent one;
        // for example, a missing spacer reports statusBarSpacer.
        var missingId = R.id.loginNavHost
        val container = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.loginNavHost)
        if (container != null) {
            missingId = R.id.statusBarSpacer
            if (ViewBindings.findChildViewById<View>(view, R.id.statusBarSpacer) != null) {
                // The spacer is only checked for presence; the binding keeps just the root and the
                // container.
                return MainLayoutBinding(layout, container)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBackPressed() {
        // popBackStack returns false when only the start destination is left, and only then does
        // the activity handle back itself.
        if (!navController.popBackStack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navHostFragment = supportFragmentManager.findFragmentById((binding as MainLayoutBinding).fragmentContainer.id) as NavHostFragment
        navController = navHostFragment.navController

        // A recreated activity already holds the register screen in its restored back stack.
        if (savedInstanceState == null && intent?.action == "com.fvcorp.LoginActivity.DoRegister") {
            navController.navigate(R.id.action_to_register, null)
        }

        // Show invalidation message if session was invalidated
        if (savedInstanceState == null) {
            // Comes out false when the intent is null or the extra is absent.
            val isInvalidated = intent?.getBooleanExtra("extra.session.invalidated", false) ?: false
            if (isInvalidated) {
                val reason = intent.getStringExtra("extra.session.invalidated.reason")
                // A null or blank reason falls back to the generic text; otherwise the reason is
                // formatted into the longer message.
                val msg = if (reason.isNullOrBlank()) {
                    getString(R.string.session_invalidated)
                } else {
                    getString(R.string.session_invalidated_msg, reason)
                }
                android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.popBackStack() || super.onSupportNavigateUp()
    }
}
