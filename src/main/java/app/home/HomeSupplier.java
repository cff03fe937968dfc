/*
 * Supplies the hosting activity's view-model store (kind 0), default creation extras (kind 1) or
 * default factory (any other kind) on demand, so a view model can be obtained from the activity's
 * scope.
 */
package app.home;

import com.zalbenor.android.ui.home.HomeFragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class HomeSupplier extends Lambda implements Function0 {
    public final int kind;
    public final HomeFragment fragment;

    public HomeSupplier(HomeFragment homeFragment, int i) {
        super(0);
        this.kind = i;
        this.fragment = homeFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // requireActivity throws while the fragment is detached, so invoke only works when
        // attached.
        switch (this.kind) {
            case 0:
                return this.fragment.requireActivity().getViewModelStore();
            case 1:
                return this.fragment.requireActivity().getDefaultViewModelCreationExtras();
            default:
                return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
        }
    }
}
