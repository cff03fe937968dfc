/*
 * Holds the bar weakly, so the controller's listener list does not keep it alive. On each
 * destination change it walks from the destination up through its parent graphs and checks every
 * menu item whose id appears on that path.
 */
package navui

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.google.android.material.navigation.NavigationBarView
import java.lang.ref.WeakReference

/**
 * Checks the bottom-bar item of the destination shown, or of the graph that holds it. Once the bar
 * is gone, it stops listening.
 */
class BottomNavDestinationListener(
    private val navViewRef: WeakReference<NavigationBarView>,
    private val navController: NavController,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        val navView = navViewRef.get()
        if (navView == null) {
            navController.removeOnDestinationChangedListener(this)
            return
        }
        val menu = navView.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // The sequence ends at the root graph, whose parent is null. For example, a
            // destination inside a nested graph checks the item whose id is that graph's id.
            if (generateSequence(destination) { it.parent }.any { it.id == item.itemId }) {
                item.isChecked = true
            }
        }
    }
}
