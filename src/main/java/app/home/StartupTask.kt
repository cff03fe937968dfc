/*
 * Restores the node saved under selected_node. It makes that node the repository's selection
 * unless one is already set, loads the enabled nodes from the cache or the backend, and puts the
 * matching node into the view model if nothing is selected there yet.
 */
package app.home

import app.repository.NodeRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Runs when HomeViewModel is made: loads the node list and restores the saved node, which the view
 * model cannot do itself while no list is loaded yet.
 */
class StartupTask(private val viewModel: HomeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no saved node, nothing is loaded at all.
        val savedId = viewModel.prefsStore.preferences.getString("selected_node", null) ?: return
        NodeRepository.selectedId = NodeRepository.selectedId ?: savedId
        // A failed load ends the task quietly. A saved id that is missing from the enabled nodes
        // leaves the selection null.
        val nodes = NodeRepository.listEnabledNodes(false).getOrNull() ?: return
        if (viewModel.selectedNode.value == null) {
            viewModel.selectedNode.value = nodes.find { it.id == savedId }
        }
    }
}
