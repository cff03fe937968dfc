/*
 * Holds one server node as a serializable record and builds a display label from its country code
 * and city; optional fields have defaults, so they may be absent from input.
 */
package com.zalbenor.android.vpn.model

import kotlinx.serialization.Serializable

@Serializable
data class NodeConfig(
    val id: String,
    val displayName: String,
    val countryCode: String,
    val city: String,
    val host: String,
    val port: Int,
    val protocol: String,
    val cipher: String? = null,
    val udpEnabled: Boolean = false,
    val priority: Int = 0,
    val enabled: Boolean = true,
    val updatedAt: String? = null
) {
    /**
     * Known codes map to a fixed localized name, and any other code is returned unchanged.
     */
    private val countryDisplayName: String
        get() = when (countryCode) {
            "SG" -> "新加坡"
            "JP" -> "日本"
            "US" -> "美国"
            "TW" -> "台湾"
            "HK" -> "香港"
            "CA" -> "加拿大"
            else -> countryCode
        }

    val regionLabel: String
        get() {
            val c = countryDisplayName
            // A city that is empty or only whitespace gives the country name alone; otherwise the
            // label is the name, " · ", then the city.
            return if (city.isBlank()) c else "$c · $city"
        }
}
