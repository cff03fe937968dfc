/*
 * Serializable named group of server nodes; the flag and the node list default to empty.
 */
package com.zalbenor.android.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerGroup(
    val id: String,
    val name: String,
    val flagEmoji: String = "",
    val nodes: List<ServerNode> = emptyList(),
)
