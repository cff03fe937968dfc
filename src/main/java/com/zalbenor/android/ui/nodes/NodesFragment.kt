/*
 * Runs the node list screen. onCreateView inflates the layout and wraps its five required views in
 * a LayoutHolder. onViewCreated wires the adapter and the latency test button and starts four flow
 * collectors, and onDestroyView drops the binding. Tapping a node stores its id in NodeRepository
 * and under selected_node in the settings, then leaves the screen.
 */
package com.zalbenor.android.ui.nodes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.nodes.LatencyNodesFlowCollector
import app.nodes.NodeListAdapter
import app.nodes.NodesViewModel
import app.nodes.PrimaryNodesFlowCollector
import app.nodes.ProxyNodesFlowCollector
import app.nodes.RegionNodesFlowCollector
import app.repository.NodeRepository
import app.settings.SettingsStore
import app.ui.binding.LayoutHolder
import com.zalbenor.android.R
import kotlinx.coroutines.launch

/** The enabled nodes with their latency; choosing one makes it the node Home connects to. */
class NodesFragment : Fragment() {

    val viewModel: NodesViewModel by viewModels()

    /**
     * The in-memory selection is set first, so other code sees it at once. The saved copy is what
     * StartupTask restores later.
     */
    @JvmField
    val adapter = NodeListAdapter { node ->
        NodeRepository.selectedId = node.id
        SettingsStore(requireContext()).preferences.edit().putString("selected_node", node.id).apply()
        // popBackStack returns to the previous destination, so choosing a node also closes this
        // screen.
        NavHostFragment.findNavController(this).popBackStack()
    }

    @JvmField
    var binding: LayoutHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_nodes, container, false)
        // Fails fast, naming the missing id's resource, if the layout lacks a required view.
        fun <T : View> find(id: Int): T = view.findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        binding = LayoutHolder(
            view as NestedScrollView, find(R.id.nodes_empty), find(R.id.nodes_loading),
            find(R.id.nodes_list), find(R.id.nodes_test), find(R.id.nodes_testing),
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter receives the current selection once, here. This fragment does not push later
        // changes to it.
        adapter.selectedId = NodeRepository.selectedId
        (binding!!.fourth as RecyclerView).adapter = adapter
        (binding!!.fifth as ImageButton).setOnClickListener { viewModel.testLatency() }
        // The collectors run in the view's lifecycle scope, so they stop with the view rather than
        // with the fragment.
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { PrimaryNodesFlowCollector(this@NodesFragment).collect() }
        scope.launch { LatencyNodesFlowCollector(this@NodesFragment).collect() }
        scope.launch { ProxyNodesFlowCollector(this@NodesFragment).collect() }
        scope.launch { RegionNodesFlowCollector(this@NodesFragment).collect() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the destroyed views are not held while the fragment instance
        // lives on.
        binding = null
    }
}
