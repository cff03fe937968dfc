/*
 * Enumerates five connection states: disconnected, connecting, connected, disconnecting and error.
 */
package app.vpn;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, ERROR
}
