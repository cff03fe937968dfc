/*
 * Handles the home screen's button clicks, with the kind given at construction picking the action:
 * connect, disconnect, retry after an error, open the node list with or without clearing an error,
 * or open settings. Each action goes through the fragment's HomeViewModel or its navigation
 * controller.
 */
package app.home;

import android.view.View;

import com.zalbenor.android.R;
import com.zalbenor.android.ui.home.HomeFragment;

import kotlinx.coroutines.flow.MutableStateFlow;

import model.ConnectionState;

import androidx.navigation.fragment.NavHostFragment;

public final class HomeClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment homeFragment, int i) {
        this.kind = i;
        this.fragment = homeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 1 and 2 do the same disconnect; any kind not listed, including negative ones,
        // opens settings.
        switch (this.kind) {
            case 0:
                this.fragment.getViewModel().connect();
                return;
            case 1:
                this.fragment.getViewModel().disconnect();
                return;
            case 2:
                this.fragment.getViewModel().disconnect();
                return;
            // Resetting ERROR to DISCONNECTED matters because onServiceState ignores a
            // DISCONNECTED report while the state is ERROR; connect itself may set ERROR again,
            // for example when no node is selected.
            case 3:
                // Clear the error, then retry
                HomeViewModel viewModel = this.fragment.getViewModel();
                viewModel.errorState.setValue(null);
                MutableStateFlow<ConnectionState> state = viewModel.connectionState;
                if (state.getValue() == ConnectionState.ERROR) {
                    state.setValue(ConnectionState.DISCONNECTED);
                }
                this.fragment.getViewModel().connect();
                return;
            case 4:
                // Clear the error, then open the node list
                HomeViewModel selectModel = this.fragment.getViewModel();
                selectModel.errorState.setValue(null);
                MutableStateFlow<ConnectionState> selectState = selectModel.connectionState;
                if (selectState.getValue() == ConnectionState.ERROR) {
                    selectState.setValue(ConnectionState.DISCONNECTED);
                }
                // The error is cleared before navigating, so the home screen shows the idle layout
                // rather than the error group when the user comes back.
                NavHostFragment.findNavController(this.fragment).navigate(R.id.nav_node_select);
                return;
            case 5:
                NavHostFragment.findNavController(this.fragment).navigate(R.id.nav_node_select);
                return;
            default:
                NavHostFragment.findNavController(this.fragment).navigate(R.id.settingsFragment);
                return;
        }
    }
}
