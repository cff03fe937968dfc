/*
 * Fetches a node's password from the backend synchronously: runBlocking blocks the calling thread
 * until the IO-dispatched request finishes.
 */
package com.zalbenor.android.vpn.runtime

import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.vpn.model.NodeConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The node password that the backend hands this session. */
class ApiCredentialProvider {

    /**
     * Waits for the backend's answer off the calling thread; null when it has none for the node or
     * cannot be reached.
     */
    fun passwordFor(node: NodeConfig): String? = runBlocking(Dispatchers.IO) {
        // An empty password becomes null, the same as a failed fetch.
        ApiClient.fetchNodeCredential(node.id).getOrNull()?.password?.ifEmpty { null }
    }
}
