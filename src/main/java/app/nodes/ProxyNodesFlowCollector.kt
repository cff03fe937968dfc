/*
 * Feeds every latencyState value to a NodesUiUpdater for the fragment, created with 2.
 */
package app.nodes

import com.zalbenor.android.ui.nodes.NodesFragment

class ProxyNodesFlowCollector(private val fragment: NodesFragment) {
    suspend fun collect() {
        fragment.viewModel.latencyState.collect(NodesUiUpdater(fragment, 2))
    }
}
