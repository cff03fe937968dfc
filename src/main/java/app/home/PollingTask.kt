/*
 * Coroutine body that, until its scope is cancelled, rewrites the duration in the view model's
 * traffic stats once a second while a connection start time is set.
 */
package app.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Counts the connection's duration once a second from HomeViewModel.connectedSince. */
class PollingTask(private val viewModel: HomeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            val since = viewModel.connectedSince
            // A connectedSince of 0 or less means not connected, and the stats are left as they
            // are.
            if (since > 0) {
                val stats = viewModel.trafficStats.value
                // Whole seconds since the start: 61 500 ms elapsed gives 61. The copy keeps every
                // other stats field.
                viewModel.trafficStats.value = stats.copy(durationSeconds = (System.currentTimeMillis() - since) / 1000)
            }
            delay(1000)
        }
    }
}
