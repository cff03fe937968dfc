/*
 * The values keep declaration order, which fixes their ordinals and the order of values().
 */
package model

/** The Home screen's connection state; RECONNECTING shows like CONNECTING. */
enum class ConnectionState {
    DISCONNECTED, CONNECTING, RECONNECTING, CONNECTED, DISCONNECTING, ERROR
}
