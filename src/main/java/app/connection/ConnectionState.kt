/*
 * Translates the VPN layer's connection states into the names the diagnostics report uses:
 * DISCONNECTED becomes IDLE, DISCONNECTING becomes STOPPING, and the rest keep their names.
 */
package app.connection

/** The last connection state as the diagnostics report names it, kept in the settings. */
enum class ConnectionState {
    STARTING, CONNECTING, CONNECTED, STOPPING, ERROR, IDLE;

    companion object {
        /**
         * The when has no else branch, so a new app.vpn state stops compilation until it is mapped
         * here.
         */
        fun of(state: app.vpn.ConnectionState): ConnectionState = when (state) {
            app.vpn.ConnectionState.DISCONNECTED -> IDLE
            app.vpn.ConnectionState.CONNECTING -> CONNECTING
            app.vpn.ConnectionState.CONNECTED -> CONNECTED
            app.vpn.ConnectionState.DISCONNECTING -> STOPPING
            app.vpn.ConnectionState.ERROR -> ERROR
        }
    }
}
