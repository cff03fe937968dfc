package com.zalbenor.android.vpn.model

import kotlinx.serialization.Serializable

/**
 * Client bootstrap settings; fields missing from the input fall back to the defaults below.
 */
@Serializable
data class BootstrapConfig(
    val minimumVersion: String? = null,
    val recommendedVersion: String? = null,
    val announcement: String? = null,
    val serviceAvailable: Boolean = true,
    val emailLoginEnabled: Boolean = true,
    val emailVerificationRequired: Boolean = false,
)
