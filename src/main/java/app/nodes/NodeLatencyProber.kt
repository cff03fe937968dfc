/*
 * Measures each node's latency as the duration of a TCP connect. Results are keyed by node id and
 * handed on the main thread to LatencyStateCollector.
 */
package app.nodes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

class NodeLatencyProber(private val viewModel: NodesViewModel) {
    suspend fun probe() {
        // Uses the list as it is at call time.
        val nodes = viewModel.nodesFlow.value
        val updated = mutableListOf<Pair<String, Int>>()
        // Nodes are probed one after another, each connect waiting up to 3000 ms.
        for (node in nodes) {
            val start = System.nanoTime()
            // Latency is the time a TCP connect takes; unreachable nodes are left out
            runCatching {
                Socket().use { sock ->
                    sock.connect(InetSocketAddress(node.host, node.port), 3000)
                }
            }.onSuccess {
                // Nanoseconds are truncated to whole milliseconds; for example, 45,600,000 ns
                // becomes 45.
                val latency = ((System.nanoTime() - start) / 1_000_000).toInt()
                updated.add(node.id to latency)
            }
        }
        // A duplicate node id keeps its last measured value.
        val latencies = updated.toMap()
        withContext(Dispatchers.Main) { LatencyStateCollector(viewModel, latencies, null).invokeSuspend(Unit) }
    }
}
