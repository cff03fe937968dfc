/*
 * Turns a node and its password into a sing-box JSON config string. The config has one TUN
 * inbound, a proxy outbound built from the node, a direct outbound, and a route whose final
 * outbound is proxy.
 */
package com.zalbenor.android.vpn.runtime

import com.zalbenor.android.vpn.model.NodeConfig
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** sing-box config: all traffic from a TUN inbound through the node's shadowsocks outbound. */
object SingBoxConfigBuilder {

    /**
     * Used when the node names no cipher.
     */
    private const val DEFAULT_CIPHER = "aes-256-gcm"

    fun build(node: NodeConfig, password: String): String = buildJsonObject {
        putJsonObject("log") { put("level", "warn") }
        putJsonArray("inbounds") {
            addJsonObject {
                put("type", "tun")
                put("tag", "tun-in")
                // A single /30 address for the TUN side.
                putJsonArray("address") { add("172.19.0.1/30") }
                put("mtu", 9000)
                put("auto_route", true)
                put("stack", "mixed")
            }
        }
        putJsonArray("outbounds") {
            addJsonObject {
                // The outbound type comes from the node, while server, port, method and password
                // come from the node's fields and the fetched password.
                put("type", node.protocol)
                put("tag", "proxy")
                put("server", node.host)
                put("server_port", node.port)
                put("method", node.cipher ?: DEFAULT_CIPHER)
                put("password", password)
            }
            addJsonObject {
                put("type", "direct")
                put("tag", "direct")
            }
        }
        putJsonObject("route") {
            put("auto_detect_interface", true)
            // final names the outbound for traffic that no rule matches. With no rules here, that
            // is all traffic.
            put("final", "proxy")
        }
    }.toString()
}
