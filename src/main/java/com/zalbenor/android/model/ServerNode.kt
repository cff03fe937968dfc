/*
 * Serializable server endpoint whose omitted fields decode to defaults: port 0, ping -1, flags
 * false, load 0.
 */
package com.zalbenor.android.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerNode(
    val id: String,
    val name: String,
    val host: String,
    val port: Int = 0,
    val ping: Int = -1,
    val isFull: Boolean = false,
    val isVip: Boolean = false,
    val isMaintenance: Boolean = false,
    val load: Float = 0f,
)
