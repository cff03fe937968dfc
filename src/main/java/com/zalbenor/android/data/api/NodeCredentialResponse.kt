/*
 * Response model holding a node's credential: its method, password and expiry time as raw text.
 */
package com.zalbenor.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike the internal request classes, this class is public, so code outside the module can read
 * it.
 */
@Serializable
@SerialName("com.zalbenor.android.data.api.ApiClient.NodeCredentialResponse")
data class NodeCredentialResponse(
    val nodeId: String,
    val method: String,
    val password: String,
    val expiresAt: String,
)
