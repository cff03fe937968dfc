/*
 * One collector class serves three flows of AppProxyViewModel, and the tag decides how each
 * emitted value is cast and shown. Values that arrive after the fragment's binding is cleared are
 * dropped.
 */
package app.ui.coroutines

import android.widget.TextView
import app.repository.NodeRepository
import apps.AppItem
import com.zalbenor.android.R
import com.zalbenor.android.ui.apps.AppProxyFragment
import com.zalbenor.android.vpn.model.NodeConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows one of the per-app proxy view model's values: tag 0 the node list (the title names the
 * chosen node the apps go through), tag 1 the app list, tag 2 the checked mode.
 */
internal class LoadResultCollector(private val fragment: AppProxyFragment, private val tag: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val binding = fragment.binding ?: return
        when (tag) {
            0 -> {
                // filterIsInstance drops elements of any other type instead of failing the cast.
                val nodes = (value as List<*>).filterIsInstance<NodeConfig>()
                // If no node matches the selected id, or none is selected, the title keeps its
                // current text.
                val node = nodes.find { it.id == NodeRepository.selectedId } ?: return
                binding.root.findViewById<TextView>(R.id.txtTitle)?.text =
                    fragment.getString(R.string.app_proxy_title_node, node.regionLabel)
            }
            // Any tag other than 0 or 1 falls to the else branch, which casts the value to a radio
            // button id.
            1 -> fragment.adapter.submitList((value as List<*>).filterIsInstance<AppItem>())
            else -> binding.rgMode.check(value as Int)
        }
    }
}
