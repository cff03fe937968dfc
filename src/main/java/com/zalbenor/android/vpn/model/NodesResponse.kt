/*
 * Wraps the node list for deserialization; if the nodes field is missing, it becomes an empty
 * list.
 */
package com.zalbenor.android.vpn.model

import kotlinx.serialization.Serializable

@Serializable
data class NodesResponse(
    val nodes: List<NodeConfig> = emptyList()
)
