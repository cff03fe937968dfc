package ui;

import g0.C_2;
import g0.k_2;
import g0.y_2;

import L1.BottomNavBinding;

import com.zalbenor.android.activity.MainActivity;

import o2.m_2;

public final class NavDestinationListener implements k_2
{
	public final MainActivity activity;
	public NavDestinationListener(MainActivity activity)
	{
		this.activity = activity;
	}
    @Override public void a(C_2 navController, y_2 navDestination) {
        int destId = MainActivity.DEFAULT_VALUE;
        m_2.e(navController, "<unused var>");
        m_2.e(navDestination, "destination");

        boolean shouldShowNav = navDestination.i == 2131296575
                || navDestination.i == 2131296759
                || navDestination.i == 2131296685;

        BottomNavBinding binding = (BottomNavBinding) this.activity.getBinding();
        boolean show = shouldShowNav;
		
        int visibility;
		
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
