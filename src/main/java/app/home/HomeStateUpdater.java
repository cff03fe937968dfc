/*
 * Collects the home view model's flows and renders each value into the fragment's view binding,
 * with kind choosing which value type emit expects: an error, the selected node, the connection
 * state, traffic stats or a VPN permission intent. A kind that doesn't match the collected flow
 * fails with ClassCastException in emit. Every branch returns Unit at once without suspending. The
 * error, node and stats branches skip the update when the binding is null.
 */
package app.home;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.google.android.material.textview.MaterialTextView;
import com.zalbenor.android.ui.home.HomeFragment;
import com.zalbenor.android.vpn.model.NodeConfig;

import kotlinx.coroutines.CoroutineScope;

import app.ui.binding.ScrollLayoutBinding;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;

import java.util.Arrays;
import java.util.Locale;

import model.ConnectionError;
import model.ConnectionState;
import model.TrafficStats;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class HomeStateUpdater implements FlowCollector {
    public final int kind;
    public final HomeFragment fragment;

    public HomeStateUpdater(HomeFragment homeFragment, int i) {
        this.kind = i;
        this.fragment = homeFragment;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        HomeFragment homeFragment = this.fragment;
        switch (this.kind) {
            case 0:
                // Error message
                ConnectionError connectionError = (ConnectionError) obj;
                ScrollLayoutBinding errorBinding = homeFragment.binding;
                // A null error leaves the previous message text in place; whether the error group
                // is visible is decided by the state branch.
                if (errorBinding != null && connectionError != null) {
                    errorBinding.errorText.setText(connectionError.message);
                }
                return unit;
            case 1:
                // Selected node
                NodeConfig nodeConfig = (NodeConfig) obj;
                ScrollLayoutBinding nodeBinding = homeFragment.binding;
                if (nodeBinding != null) {
                    String regionLabel = nodeConfig != null ? nodeConfig.getRegionLabel() : null;
                    if (regionLabel == null) {
                        // With no node, or a node without a region label, the string resource with
                        // this id is shown instead.
                        regionLabel = homeFragment.getString(2131952221);
                    }
                    nodeBinding.nodeText.setText(regionLabel);
                    // The stats card's region slot copies the node text just set, so both show the
                    // same label after each update.
                    TextView regionView = (MaterialTextView) homeFragment.binding.statsCard.fourth;
                    regionView.setText(homeFragment.binding.nodeText.getText());
                }
                return unit;
            case 2:
                // Connection state
                ConnectionState connectionState = (ConnectionState) obj;
                boolean hasBinding = homeFragment.binding != null;
                Log.d("HomeFragment", "renderState: " + connectionState + ", binding=" + hasBinding);
                boolean connected = connectionState == ConnectionState.CONNECTED;
                boolean connecting = connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.RECONNECTING;
                boolean failed = connectionState == ConnectionState.ERROR;
                boolean disconnecting = connectionState == ConnectionState.DISCONNECTING;
                // Visibility uses 8 for hidden (GONE) and 0 for shown (VISIBLE). For example
                // CONNECTING shows the progress view, idle group and footer and hides the connect,
                // disconnect, error and connected views; ERROR shows only the error group;
                // DISCONNECTED shows the connect button, idle group and footer.
                homeFragment.binding.connectButton.setVisibility(connecting || connected || failed ? 8 : 0);
                homeFragment.binding.progressView.setVisibility(connecting || disconnecting ? 0 : 8);
                homeFragment.binding.disconnectButton.setVisibility(connected ? 0 : 8);
                homeFragment.binding.errorGroup.setVisibility(failed ? 0 : 8);
                homeFragment.binding.idleGroup.setVisibility((connected || failed) ? 8 : 0);
                homeFragment.binding.idleFooter.setVisibility((connected || failed) ? 8 : 0);
                homeFragment.binding.connectedGroup.setVisibility(connected ? 0 : 8);
                return unit;
            case 3:
                // Session duration, traffic and exit IP
                TrafficStats trafficStats = (TrafficStats) obj;
                ScrollLayoutBinding statsBinding = homeFragment.binding;
                if (statsBinding != null) {
                    TextView durationView = (MaterialTextView) statsBinding.statsCard.sixth;
                    homeFragment.getViewModel();
                    long secondsPerHour = 3600;
                    long totalSeconds = trafficStats.durationSeconds;
                    // For example 3725 seconds gives 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 2
                    // minutes and 3725 % 60 = 5 seconds, shown as 01:02:05; hours are not capped
                    // at 24 and widen past two digits.
                    long hours = totalSeconds / secondsPerHour;
                    long secondsPerMinute = 60;
                    durationView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf((totalSeconds % secondsPerHour) / secondsPerMinute), Long.valueOf(totalSeconds % secondsPerMinute)}, 3)));
                    TextView downloadView = (MaterialTextView) homeFragment.binding.statsCard.third;
                    homeFragment.getViewModel();
                    downloadView.setText("0 B");
                    TextView uploadView = (MaterialTextView) homeFragment.binding.statsCard.second;
                    homeFragment.getViewModel();
                    uploadView.setText("0 B");
                    TextView exitIpView = (MaterialTextView) homeFragment.binding.statsCard.fifth;
                    String str = trafficStats.exitIp;
                    // With no exit IP known, the string resource with this id is shown.
                    if (str == null) {
                        str = homeFragment.getString(2131952241);
                    }
                    exitIpView.setText(str);
                }
                return unit;
            default:
                // VPN permission request; a failed launch counts as a denial
                Intent intent = (Intent) obj;
                // A null intent, which onPermissionResult sets after each answer, launches
                // nothing.
                if (intent != null) {
                    Object launchResult;
                    try {
                        homeFragment.vpnPermissionLauncher.launch(intent);
                        launchResult = unit;
                    } catch (Throwable th) {
                        launchResult = ResultKt.createFailure(th);
                    }
                    // A launch failure, such as no activity able to handle the intent, counts as a
                    // denial: onPermissionResult(false) clears the pending intent and, when a node
                    // is selected, sets a VPN_PERMISSION_DENIED error.
                    if (launchResult instanceof Result.Failure) {
                        homeFragment.getViewModel().onPermissionResult(false);
                    }
                }
                return unit;
        }
    }

    /**
     * Builds an updater with kind 4, which falls to the default branch and so handles permission
     * intents.
     */
    public HomeStateUpdater(CoroutineScope scope, HomeFragment homeFragment) {
        this.kind = 4;
        this.fragment = homeFragment;
    }
}
