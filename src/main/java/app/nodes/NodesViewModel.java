/*
 * Holds the node screen's state as four MutableStateFlows: the node list, a node-to-latency map, a
 * connected flag and a loading flag. Each flow is paired with a SettingsStore built from it with
 * kind 1. Construction raises loading and starts EnabledNodesLoader in the view model scope.
 * testLatency raises the connected flag and runs NodeLatencyProber on the IO dispatcher.
 * LatencyStateCollector also writes the latency map and the connected flag.
 */
package app.nodes;

import com.zalbenor.android.vpn.model.NodeConfig;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.settings.SettingsStore;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class NodesViewModel extends ViewModel {
    /**
     * Field initializers run before the constructor body, so the list and latency flows and their
     * stores exist before the loader is launched.
     */
    public final MutableStateFlow<List<NodeConfig>> nodesFlow = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    public final SettingsStore nodesState = new SettingsStore(1, this.nodesFlow);
    public final MutableStateFlow<Map<String, Integer>> latencyFlow = StateFlowKt.MutableStateFlow(MapsKt.emptyMap());
    public final SettingsStore latencyState = new SettingsStore(1, this.latencyFlow);
    public final MutableStateFlow<Boolean> connectedFlow;
    public final SettingsStore connectedState;
    public final MutableStateFlow<Boolean> loadingFlow;
    public final SettingsStore loadingState;

    public NodesViewModel() {
        Boolean initial = Boolean.FALSE;
        // Both flags start from the same FALSE value; each store is built right after its flow,
        // because it takes that flow as an argument.
        this.connectedFlow = StateFlowKt.MutableStateFlow(initial);
        this.connectedState = new SettingsStore(1, this.connectedFlow);
        this.loadingFlow = StateFlowKt.MutableStateFlow(initial);
        this.loadingState = new SettingsStore(1, this.loadingFlow);

        // Raised before the loader is launched, so the flag is already true when the first
        // collector reads it.
        this.loadingFlow.setValue(Boolean.TRUE);
        // Runs in viewModelScope, so the load is cancelled with the view model;
        // EmptyCoroutineContext keeps that scope's own dispatcher.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new EnabledNodesLoader(this).load(continuation));
    }

    /**
     * Measures each node's latency off the main thread. The connected flag is the test's: it is
     * true until the latencies are published.
     */
    public final void testLatency() {
        this.connectedFlow.setValue(Boolean.TRUE);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new NodeLatencyProber(this).probe(continuation));
    }
}
