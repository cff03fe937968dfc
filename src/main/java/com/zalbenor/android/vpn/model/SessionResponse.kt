package com.zalbenor.android.vpn.model

import kotlinx.serialization.Serializable

/**
 * A signed-in session: the bearer token and when it expires, as an ISO-8601 instant.
 */
@Serializable
data class SessionResponse(
    val token: String,
    val expiresAt: String,
)
