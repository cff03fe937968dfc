/*
 * Publishes NodeRepository's enabled nodes to the view model's node flow, then clears the loading
 * flag.
 */
package app.nodes

import app.repository.NodeRepository

class EnabledNodesLoader(private val viewModel: NodesViewModel) {
    suspend fun load() {
        val enabled = NodeRepository.listEnabledNodes(true)
            .getOrNull()
            ?.filter { it.enabled }
            ?.ifEmpty { null }
        // A failed result and an empty list both publish an empty list.
        viewModel.nodesFlow.value = enabled ?: emptyList()
        viewModel.loadingFlow.value = false
    }
}
