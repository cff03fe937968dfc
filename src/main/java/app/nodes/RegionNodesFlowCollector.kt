/*
 * Feeds every connectedState value to a NodesUiUpdater for the fragment, created with 3.
 */
package app.nodes

import com.zalbenor.android.ui.nodes.NodesFragment

class RegionNodesFlowCollector(private val fragment: NodesFragment) {
    suspend fun collect() {
        fragment.viewModel.connectedState.collect(NodesUiUpdater(fragment, 3))
    }
}
