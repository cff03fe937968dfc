/*
 * Holds a shared generation counter and a connecting flag. Callers read the counter with
 * currentGeneration() or currentToken(), which return the same value. Later they call matches or
 * isCurrent, which are plain equality tests, so any change to the counter makes the older value
 * stale.
 */
package connection

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The VPN service's connection generation. Each connect, stop or failure takes a new generation,
 * so work started for an older one sees it is stale and does nothing.
 */
class ConnectionGuard(@JvmField val connecting: AtomicBoolean) {

    @JvmField
    val generation = AtomicLong()

    fun currentGeneration(): Long = generation.get()

    fun currentToken(): Long = currentGeneration()

    fun matches(generation: Long): Boolean = this.generation.get() == generation

    fun isCurrent(generation: Long): Boolean = matches(generation)
}
