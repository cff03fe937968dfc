/*
 * A fun interface, so callers can pass a lambda as the tap handler.
 */
package selection

import com.zalbenor.android.vpn.model.NodeConfig

/** Told which node the user tapped in the node list. */
fun interface NodeSelector {
    fun select(node: NodeConfig)
}
