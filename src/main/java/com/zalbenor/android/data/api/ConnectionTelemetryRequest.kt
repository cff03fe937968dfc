/*
 * Request body reporting one connection attempt to a node, with its result and duration in
 * milliseconds.
 */
package com.zalbenor.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because errorCode defaults to null, callers can leave it out when building the request.
 */
@Serializable
@SerialName("com.zalbenor.android.data.api.ApiClient.ConnectionTelemetryRequest")
internal data class ConnectionTelemetryRequest(
    val nodeId: String,
    val result: String,
    val durationMillis: Long,
    val errorCode: String? = null,
)
