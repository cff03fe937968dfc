/*
 * Holds released instances in a fixed array used as a stack: release pushes at index size, and
 * acquire pops the newest one, clears its slot and returns null when empty. A release into a full
 * pool is dropped silently.
 */
package app.pool

/**
 * A simple non-synchronized, fixed size object pool.
 */
open class SimplePool<T : Any>(maxPoolSize: Int) {
    private val pool: Array<Any?>
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    constructor() : this(256)

    open fun acquire(): T? {
        if (size > 0) {
            size -= 1
            val instance = pool[size]
            pool[size] = null
            @Suppress("UNCHECKED_CAST")
            return instance as T
        }
        return null
    }

    open fun release(instance: T) {
        if (size < pool.size) {
            pool[size] = instance
            size += 1
        }
    }

    open fun releaseChecked(instance: T): Boolean {
        // Compares every slot by identity, so each call costs the full capacity; a repeat release
        // throws IllegalStateException.
        check(pool.none { it === instance }) { "Already in the pool!" }
        return if (size < pool.size) {
            pool[size] = instance
            size += 1
            true
        } else {
            false
        }
    }
}
