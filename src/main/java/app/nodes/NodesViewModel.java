package app.nodes;

import collections.EmptyList;
import collections.EmptyMap;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import scope.CoroutineBuilders;

import state.SettingsStore;
import flow.MutableState;
import flow.StateFlows;

/**
 * Holds node list, latency, connected and loading state, each mutable flow wrapped in a
 * SettingsStore for observers.
 */
public final class NodesViewModel extends ViewModel {
    public final MutableState nodesFlow = StateFlows.create(EmptyList.INSTANCE);
    public final SettingsStore nodesState = new SettingsStore(1, this.nodesFlow);
    public final MutableState latencyFlow = StateFlows.create(EmptyMap.INSTANCE);
    public final SettingsStore latencyState = new SettingsStore(1, this.latencyFlow);
    public final MutableState connectedFlow;
    public final SettingsStore connectedState;
    public final MutableState loadingFlow;
    public final SettingsStore loadingState;

    public NodesViewModel() {
        Boolean initial = Boolean.FALSE;
        this.connectedFlow = StateFlows.create(initial);
        this.connectedState = new SettingsStore(1, this.connectedFlow);
        this.loadingFlow = StateFlows.create(initial);
        this.loadingState = new SettingsStore(1, this.loadingFlow);

        // Loading is set to true in the constructor before the loader launches, so no observer
        // sees it false before loading starts.
        this.loadingFlow.setValue(Boolean.TRUE);
        // The loader runs in viewModelScope and is cancelled when the view model is cleared.
        CoroutineBuilders.launch$default(ViewModelKt.getViewModelScope(this), null, new EnabledNodesLoader(this, null), 3);
    }
}
