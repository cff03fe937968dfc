/*
 * Navigation listener that shows the bottom navigation bar only on the home, nodes and mine
 * destinations and hides it on every other destination.
 */
package ui;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import app.ui.binding.BottomNavBinding;

import com.zalbenor.android.R;
import com.zalbenor.android.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener
{
	public final MainActivity activity;
	public NavDestinationListener(MainActivity activity)
	{
		this.activity = activity;
	}
    @Override public void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle arguments) {
        int destId = MainActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(navController, "<unused var>");
        Intrinsics.checkNotNullParameter(navDestination, "destination");

        // Any other destination, including screens opened from these three, hides the bar.
        boolean shouldShowNav = navDestination.getId() == R.id.homeFragment
                || navDestination.getId() == R.id.nodesFragment
                || navDestination.getId() == R.id.mineFragment;

        // The cast assumes MainActivity's binding is a BottomNavBinding.
        BottomNavBinding binding = (BottomNavBinding) this.activity.getBinding();
        boolean show = shouldShowNav;
		
        int visibility;
		
		// 8 is View.GONE, so the hidden bar gives its space back to the content; 0 is
		// View.VISIBLE.
		if (show == false)
		{
			visibility = 8;
		}
		else
		{
			visibility = 0;
		}
		
        binding.bottomNavigation.setVisibility(visibility);
    }
}
