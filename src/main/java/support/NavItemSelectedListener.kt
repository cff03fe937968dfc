/*
 * Hands the tapped item to NavigationUI, which navigates to the destination whose id matches the
 * item and reports whether it did. That boolean tells the bar whether to show the item as
 * selected.
 */
package support

import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationBarView

/** Kind 7: a tapped bottom-bar item navigates to the destination with the item's id. */
class NavItemSelectedListener(private val kind: Int, private val navController: NavController) :
    NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        NavigationUI.onNavDestinationSelected(item, navController)
}
