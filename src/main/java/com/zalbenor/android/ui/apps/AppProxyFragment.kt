/*
 * Shows the per-app proxy screen, with a mode radio group, a list of apps and a save button, and
 * wires it to AppProxyViewModel. onCreateView inflates the layout, checks that every required
 * child exists and keeps the ones used later in an AppProxyBinding. onViewCreated then attaches
 * the adapter and listeners and starts the loads. List taps go straight to viewModel.toggleApp,
 * mode changes go to setMode with the checked button's id, and the button goes to saveConfig. The
 * binding is usable only between onCreateView and onDestroyView.
 */
package com.zalbenor.android.ui.apps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import apps.AppProxyAdapter
import apps.AppProxyViewModel
import app.ui.coroutines.LoadAppsLambda
import app.ui.coroutines.LoadNodesLambda
import app.ui.coroutines.LoadRoutesLambda
import binding.AppProxyBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.zalbenor.android.R
import kotlinx.coroutines.launch

class AppProxyFragment : Fragment() {

    val viewModel: AppProxyViewModel by viewModels()
    /**
     * Created with the fragment, not with its view, so the same adapter instance is reattached
     * each time the view is rebuilt.
     */
    val adapter = AppProxyAdapter { app -> viewModel.toggleApp(app) }
    var binding: AppProxyBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.app_proxy, container, false)
        // 缺少必需的子视图时抛出异常
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The logo, title and both radio buttons are only checked for presence, so a layout
        // lacking one fails at inflation, with the resource name in the message, instead of later.
        ViewBindings.findChildViewById<ImageButton>(view, R.id.imgLogo) ?: missingView(R.id.imgLogo)
        ViewBindings.findChildViewById<MaterialTextView>(view, R.id.txtTitle) ?: missingView(R.id.txtTitle)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioGlobal) ?: missingView(R.id.radioGlobal)
        val radioGroup: RadioGroup = ViewBindings.findChildViewById(view, R.id.radioGroup) ?: missingView(R.id.radioGroup)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.radioSplit) ?: missingView(R.id.radioSplit)
        val recyclerView: RecyclerView = ViewBindings.findChildViewById(view, R.id.recyclerView) ?: missingView(R.id.recyclerView)
        val button: MaterialButton = ViewBindings.findChildViewById(view, R.id.button) ?: missingView(R.id.button)
        // The layout's root must be a LinearLayout; any other root throws ClassCastException here.
        val root: LinearLayout = view as LinearLayout
        binding = AppProxyBinding(root, radioGroup, recyclerView, button)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.rcyApps.adapter = adapter
        binding!!.rcyApps.setHasFixedSize(true)

        binding!!.btnSave.setOnClickListener {
            viewModel.saveConfig()
        }

        binding!!.rgMode.setOnCheckedChangeListener { _, checkedId ->
            viewModel.setMode(checkedId)
        }

        // These loads run in the fragment's own lifecycle scope, so they are cancelled only when
        // the fragment is destroyed, not when its view is.
        lifecycleScope.launch { viewModel.loadNodes() }
        lifecycleScope.launch { viewModel.loadApps() }
        lifecycleScope.launch { viewModel.loadCurrentRoute() }

        // The view model's lists and mode are shown while the view lives.
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { LoadNodesLambda(this@AppProxyFragment)() }
        scope.launch { LoadAppsLambda(this@AppProxyFragment)() }
        scope.launch { LoadRoutesLambda(this@AppProxyFragment)() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy be collected while the fragment
        // outlives its view.
        binding = null
    }
}
