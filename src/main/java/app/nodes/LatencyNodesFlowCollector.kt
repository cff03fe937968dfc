/*
 * Feeds every loadingState value to a NodesUiUpdater for the fragment, created with 1.
 */
package app.nodes

import com.zalbenor.android.ui.nodes.NodesFragment

class LatencyNodesFlowCollector(private val fragment: NodesFragment) {
    suspend fun collect() {
        fragment.viewModel.loadingState.collect(NodesUiUpdater(fragment, 1))
    }
}
