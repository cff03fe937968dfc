/*
 * Request body carrying an email and password along with installation, platform and app-version
 * identifiers.
 */
package com.zalbenor.android.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name keeps the serialized type name fixed, whatever this class's own package
 * is.
 */
@Serializable
@SerialName("com.zalbenor.android.data.api.ApiClient.AccountRequest")
internal data class AccountRequest(
    val email: String,
    val password: String,
    val installationId: String,
    val platform: String,
    val appVersion: String,
)
