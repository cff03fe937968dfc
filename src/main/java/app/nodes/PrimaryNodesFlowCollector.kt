/*
 * Feeds every nodesState value to a NodesUiUpdater for the fragment, created with 0.
 */
package app.nodes

import com.zalbenor.android.ui.nodes.NodesFragment

class PrimaryNodesFlowCollector(private val fragment: NodesFragment) {
    suspend fun collect() {
        fragment.viewModel.nodesState.collect(NodesUiUpdater(fragment, 0))
    }
}
