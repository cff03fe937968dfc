/*
 * An immutable value. withExitIp returns a copy with only the IP replaced and the duration kept.
 */
package model

/** What the Home screen shows of a connection: its duration and the exit IP the service checked. */
data class TrafficStats(
    @JvmField val durationSeconds: Long = 0,
    @JvmField val exitIp: String? = null,
) {
    fun withExitIp(exitIp: String?) = copy(exitIp = exitIp)
}
