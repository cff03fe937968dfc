/*
 * Process-wide holder of the node list and the chosen node id. Both are volatile fields that the
 * node screen, startup task and per-app screen read or write, and listEnabledNodes fills the cache
 * on its first successful fetch.
 */
package app.repository

import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.vpn.model.NodeConfig

/** The node list of this session and the node the user chose from it. */
object NodeRepository {

    @JvmField
    @Volatile
    var selectedId: String? = null

    /** The list as last loaded; null until the first load. */
    @JvmField
    @Volatile
    var nodes: List<NodeConfig>? = null

    val customNodes: List<NodeConfig>?
        get() = nodes

    /** The enabled nodes, from the backend when [refresh] is set or nothing is loaded yet. */
    suspend fun listEnabledNodes(refresh: Boolean): Result<List<NodeConfig>> {
        val loaded = nodes
        if (!refresh && loaded != null) return Result.success(loaded.filter { it.enabled })
        // On failure, the cache keeps its old list and the failure is passed on. On success, the
        // whole fetched list, disabled nodes included, replaces the cache, and only the returned
        // copy is filtered.
        return ApiClient.fetchNodes().onSuccess { nodes = it }.map { list -> list.filter { it.enabled } }
    }
}
