/*
 * Holds the home screen's state in state flows (connection state, traffic stats, selected node,
 * error and a pending VPN permission intent) and drives the VPN service. connect needs a selected
 * node; when VpnService.prepare returns an intent it publishes it for the screen and waits for
 * onPermissionResult, otherwise it starts the VPN and startConnection marks CONNECTING and starts
 * polling. Service state arrives through onServiceState, from broadcasts caught by the registered
 * receiver and once from the app-wide state at construction. disconnect tears the session down
 * locally and sends the service a disconnect action.
 */
package app.home;


import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelKt;

import com.zalbenor.android.XMApp;
import com.zalbenor.android.vpn.XMVpnService;
import com.zalbenor.android.vpn.model.NodeConfig;

import java.util.Iterator;
import java.util.Objects;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;


import app.settings.SettingsStore;

import app.repository.NodeRepository;

import model.ConnectionState;
import model.TrafficStats;
import model.ConnectionError;

import util.VpnUtils;


public final class HomeViewModel extends AndroidViewModel {
    public final SettingsStore prefsStore;
    public final MutableStateFlow<ConnectionState> connectionState;
    public final SettingsStore connectionStateLiveData;
    public final MutableStateFlow<TrafficStats> trafficStats;
    public final SettingsStore trafficStatsLiveData;
    public final MutableStateFlow<NodeConfig> selectedNode;
    public final SettingsStore selectedNodeLiveData;
    public final MutableStateFlow<ConnectionError> errorState;
    public final SettingsStore errorStateLiveData;
    public final MutableStateFlow<Intent> pendingPermissionIntent;
    public final SettingsStore pendingPermissionIntentLiveData;
    public final VpnStateReceiver stateReceiver;
    /**
     * Epoch milliseconds when the current session started, 0 when there is none. startConnection
     * sets it, disconnect zeroes it, and a CONNECTED report sets it only while it is still 0, so a
     * session keeps its first start time.
     */
    public long connectedSince;
    /**
     * The polling coroutine; startPolling launches a new one only when this is null or no longer
     * active, so repeated calls keep at most one running.
     */
    public Job pollingJob;

    public HomeViewModel(Application application) {
        super(application);
        this.prefsStore = new SettingsStore(application);
        MutableStateFlow<ConnectionState> connectionFlow = StateFlowKt.MutableStateFlow(ConnectionState.DISCONNECTED);
        this.connectionState = connectionFlow;
        this.connectionStateLiveData = new SettingsStore(1, connectionFlow);
        MutableStateFlow<TrafficStats> trafficFlow = StateFlowKt.MutableStateFlow(new TrafficStats());
        this.trafficStats = trafficFlow;
        this.trafficStatsLiveData = new SettingsStore(1, trafficFlow);
        MutableStateFlow<NodeConfig> nodeFlow = StateFlowKt.MutableStateFlow(null);
        this.selectedNode = nodeFlow;
        this.selectedNodeLiveData = new SettingsStore(1, nodeFlow);
        MutableStateFlow<ConnectionError> errorFlow = StateFlowKt.MutableStateFlow(null);
        this.errorState = errorFlow;
        this.errorStateLiveData = new SettingsStore(1, errorFlow);
        MutableStateFlow<Intent> intentFlow = StateFlowKt.MutableStateFlow(null);
        this.pendingPermissionIntent = intentFlow;
        this.pendingPermissionIntentLiveData = new SettingsStore(1, intentFlow);
        // The receiver is registered only after every flow exists, since its broadcasts go to
        // onServiceState, which reads and writes them.
        VpnStateReceiver receiver = new VpnStateReceiver(0, this);
        this.stateReceiver = receiver;
        IntentFilter intentFilter = new IntentFilter("com.zalbenor.android.action.VPN_STATE_CHANGED");
        // On API 33 and later the receiver is registered as not exported. Older versions register
        // with the receiver permission from VpnUtils, so only senders holding it are delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, intentFilter, VpnUtils.receiverPermission(application), null);
        }
        // StartupTask runs in the view-model scope, so it is cancelled when the model is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupTask(this));
        // Restore the saved node selection
        String string = ((SharedPreferences) this.prefsStore.prefs).getString("selected_node", null);
        NodeConfig savedNode = null;
        if (string != null) {
            Iterable nodes = NodeRepository.nodes;
            if (nodes != null) {
                Iterator it = nodes.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Object next = it.next();
                        if (Objects.equals(((NodeConfig) next).getId(), string)) {
                            savedNode = (NodeConfig) next;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            MutableStateFlow<NodeConfig> nodeState = this.selectedNode;
            if (savedNode == null) {
                savedNode = null;
            }
            nodeState.setValue(savedNode);
        }
        // Seeds the UI from the app-wide connection state with no intent, so a connected seed adds
        // no exit IP and an error seed uses the UNKNOWN code and default message.
        app.vpn.ConnectionState vpnState = XMApp.instance.getConnectionState();
        onServiceState(vpnState, null);
    }

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        getApplication().unregisterReceiver(this.stateReceiver);
    }

    public final void connect() {
        NodeConfig nodeConfig = (NodeConfig) this.selectedNode.getValue();
        // With no node selected, connect reports a NO_NODE error and ERROR state and starts
        // nothing.
        if (nodeConfig == null) {
            this.errorState.setValue(new ConnectionError("NO_NODE", "\u8bf7\u5148\u9009\u62e9\u4e00\u4e2a\u8282\u70b9"));
            this.connectionState.setValue(ConnectionState.ERROR);
            return;
        }
        Intent prepareIntent;
        this.errorState.setValue(null);
        Application application = getApplication();
        // A non-null intent means the user still has to grant VPN permission
        Intent createVpnIntent = VpnService.prepare(application);
        if (createVpnIntent != null) {
            prepareIntent = createVpnIntent;
        } else {
            // With permission already granted the VPN starts here; otherwise the intent is
            // published and onPermissionResult starts it once the user answers.
            VpnUtils.startVpn(application, nodeConfig);
            prepareIntent = null;
        }
        if (prepareIntent != null) {
            this.pendingPermissionIntent.setValue(prepareIntent);
        } else {
            startConnection(nodeConfig);
        }
    }

    /** The VPN permission screen's answer: RESULT_OK grants it. */
    public final void onActivityResult(int resultCode) {
        onPermissionResult(resultCode == android.app.Activity.RESULT_OK);
    }

    /**
     * Resets the session locally before asking the service to stop: clock zeroed, polling
     * cancelled, stats emptied and the saved last-node and last-state keys removed; then the
     * service gets the disconnect action and the UI shows DISCONNECTED at once, without waiting
     * for a broadcast.
     */
    public final void disconnect() {
        this.connectedSince = 0L;
        Job job = this.pollingJob;
        if (job != null) {
            job.cancel(null);
        }
        this.trafficStats.setValue(new TrafficStats());
        ((SharedPreferences) this.prefsStore.prefs).edit().remove("last_connected_node").remove("last_connection_state").apply();
        Context context = getApplication();
        Intent disconnectIntent = new Intent(context, XMVpnService.class);
        disconnectIntent.setAction("com.zalbenor.android.action.VPN_DISCONNECT");
        context.startService(disconnectIntent);
        this.connectionState.setValue(ConnectionState.DISCONNECTED);
    }

    /**
     * Marks CONNECTING, stamps the session start and saves the node id as last_connected_node;
     * CONNECTED comes later through onServiceState, which keeps this start time because
     * connectedSince is no longer 0.
     */
    public final void startConnection(NodeConfig nodeConfig) {
        this.connectionState.setValue(ConnectionState.CONNECTING);
        this.connectedSince = System.currentTimeMillis();
        String id = nodeConfig.getId();
        ((SharedPreferences) this.prefsStore.prefs).edit().putString("last_connected_node", id).apply();
        startPolling();
    }

    public final void onServiceState(app.vpn.ConnectionState state, Intent intent) {
        MutableStateFlow<ConnectionState> stateFlow = this.connectionState;
        Object current = stateFlow.getValue();
        Log.d("HomeViewModel", "onServiceState: " + state + ", current=" + current);
        // The state is matched by ordinal, so reordering its enum changes these branches. Any
        // ordinal above 4 throws.
        switch (state.ordinal()) {
            case 0:
                // An ERROR stays on screen through a DISCONNECTED report; the click handlers reset
                // it to DISCONNECTED before retrying or opening the node list.
                if (stateFlow.getValue() == ConnectionState.ERROR) {
                    return;
                }
                Job job = this.pollingJob;
                if (job != null) {
                    job.cancel(null);
                }
                stateFlow.setValue(ConnectionState.DISCONNECTED);
                return;
            case 1:
                if (stateFlow.getValue() != ConnectionState.CONNECTED) {
                    stateFlow.setValue(ConnectionState.CONNECTING);
                    return;
                }
                return;
            case 2:
                this.errorState.setValue(null);
                if (this.connectedSince == 0) {
                    this.connectedSince = System.currentTimeMillis();
                }
                stateFlow.setValue(ConnectionState.CONNECTED);
                if (intent != null) {
                    String stringExtra = intent.getStringExtra("extra_exit_ip");
                    if (stringExtra != null) {
                        MutableStateFlow<TrafficStats> statsFlow = this.trafficStats;
                        statsFlow.setValue(statsFlow.getValue().withExitIp(stringExtra));
                    }
                }
                // Polling starts here too, so a connection reported by the service is polled even
                // if startConnection never ran in this view model; startPolling keeps it to one
                // active job.
                startPolling();
                return;
            case 3:
                stateFlow.setValue(ConnectionState.DISCONNECTING);
                return;
            case 4:
                Job failedJob = this.pollingJob;
                if (failedJob != null) {
                    failedJob.cancel(null);
                }
                // Missing extras fall back to the UNKNOWN code and a default message, so an error
                // reported without an intent, as in the constructor's seed, still shows one.
                String errorCode = intent != null ? intent.getStringExtra("extra_error_code") : null;
                if (errorCode == null) {
                    errorCode = "UNKNOWN";
                }
                String errorMessage = intent != null ? intent.getStringExtra("extra_error_message") : null;
                if (errorMessage == null) {
                    errorMessage = "VPN \u8fde\u63a5\u5931\u8d25";
                }
                this.errorState.setValue(new ConnectionError(errorCode, errorMessage));
                stateFlow.setValue(ConnectionState.ERROR);
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final void onPermissionResult(boolean granted) {
        // Cleared first because a state flow hands its current value to each new collector, so a
        // non-null intent left here would relaunch the permission screen when the screen collects
        // again.
        this.pendingPermissionIntent.setValue(null);
        NodeConfig nodeConfig = (NodeConfig) this.selectedNode.getValue();
        if (nodeConfig == null) {
            return;
        }
        if (granted) {
            VpnUtils.startVpn(getApplication(), nodeConfig);
            startConnection(nodeConfig);
        } else {
            ConnectionError connectionError = new ConnectionError("VPN_PERMISSION_DENIED", "\u672a\u6388\u4e88 VPN \u6743\u9650\uff0c\u65e0\u6cd5\u5efa\u7acb\u8fde\u63a5");
            this.errorState.setValue(connectionError);
            this.connectionState.setValue(ConnectionState.ERROR);
        }
    }

    public final void startPolling() {
        Job job = this.pollingJob;
        if (job == null || !job.isActive()) {
            this.pollingJob = BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PollingTask(this));
        }
    }
}
