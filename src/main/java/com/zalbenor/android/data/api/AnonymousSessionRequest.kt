/*
 * Request body carrying only installation, platform and app-version identifiers, with no email or
 * password.
 */
package com.zalbenor.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is pinned to the ApiClient-nested name.
 */
@Serializable
@SerialName("com.zalbenor.android.data.api.ApiClient.AnonymousSessionRequest")
internal data class AnonymousSessionRequest(
    val installationId: String,
    val platform: String,
    val appVersion: String,
)
