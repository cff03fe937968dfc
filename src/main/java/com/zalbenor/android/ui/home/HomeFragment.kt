/*
 * Builds the home screen from the scroll layout, sends its controls' clicks to HomeClickListener
 * and renders HomeViewModel state while the view exists. The view model is scoped to the host
 * activity, so its state outlives this fragment and is shared with other fragments of that
 * activity. onCreateView checks that every required child is present, including those inside the
 * nested traffic panel, and keeps the ones used later in a ScrollLayoutBinding. onViewCreated then
 * attaches seven click listeners, told apart by an index, and starts five collectors on view model
 * streams. The VPN permission activity's result code is passed back to the view model, and
 * onResume copies the repository's selected node into the view model.
 */
package com.zalbenor.android.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.zalbenor.android.R
import app.ui.binding.LayoutHolder
import app.ui.binding.ScrollLayoutBinding
import app.home.HomeClickListener
import app.home.HomeStateUpdater
import app.home.HomeViewModel
import kotlinx.coroutines.launch
import app.repository.NodeRepository

class HomeFragment : Fragment() {

    val viewModel: HomeViewModel by activityViewModels()

    @JvmField
    var binding: ScrollLayoutBinding? = null

    /**
     * Registered in a field initializer because a fragment that is past CREATED throws
     * IllegalStateException on registration. Only the result code is forwarded to the view model,
     * and the returned intent is not read.
     */
    @JvmField
    val vpnPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.onActivityResult(result.resultCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.scroll_layout, container, false)
        // 缺少必需的子视图时抛出异常
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Children that are not kept are still looked up, so a layout missing any of them fails
        // here, with the resource name in the message.
        val btnConnect: MaterialButton = ViewBindings.findChildViewById(view, R.id.btnConnect) ?: missingView(view, R.id.btnConnect)
        val btnTertiary: MaterialButton = ViewBindings.findChildViewById(view, R.id.btnTertiary) ?: missingView(view, R.id.btnTertiary)
        ViewBindings.findChildViewById<MaterialTextView>(view, R.id.txtNodeLabel) ?: missingView(view, R.id.txtNodeLabel)
        ViewBindings.findChildViewById<ImageView>(view, R.id.imgNode) ?: missingView(view, R.id.imgNode)
        ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnMode) ?: missingView(view, R.id.btnMode)
        ViewBindings.findChildViewById<MaterialTextView>(view, R.id.txtModeLabel) ?: missingView(view, R.id.txtModeLabel)
        ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressLoading) ?: missingView(view, R.id.progressLoading)
        // btnPrimary and btnSeptenary are LinearLayouts and btnSecondary is a text view, yet all
        // three take click listeners later, just like the real buttons.
        val btnPrimary: LinearLayout = ViewBindings.findChildViewById(view, R.id.btnPrimary) ?: missingView(view, R.id.btnPrimary)
        val btnSenary: MaterialButton = ViewBindings.findChildViewById(view, R.id.btnSenary) ?: missingView(view, R.id.btnSenary)
        ViewBindings.findChildViewById<ImageView>(view, R.id.imgRoute) ?: missingView(view, R.id.imgRoute)
        val btnSecondary: MaterialTextView = ViewBindings.findChildViewById(view, R.id.btnSecondary) ?: missingView(view, R.id.btnSecondary)
        ViewBindings.findChildViewById<MaterialTextView>(view, R.id.txtRouteLabel) ?: missingView(view, R.id.txtRouteLabel)
        ViewBindings.findChildViewById<ImageView>(view, R.id.imgApps) ?: missingView(view, R.id.imgApps)
        ViewBindings.findChildViewById<MaterialTextView>(view, R.id.txtAppsLabel) ?: missingView(view, R.id.txtAppsLabel)
        val txtStatus: MaterialTextView = ViewBindings.findChildViewById(view, R.id.txtStatus) ?: missingView(view, R.id.txtStatus)
        val btnDisconnect: MaterialButton = ViewBindings.findChildViewById(view, R.id.btnDisconnect) ?: missingView(view, R.id.btnDisconnect)
        val btnQuaternary: MaterialButton = ViewBindings.findChildViewById(view, R.id.btnQuaternary) ?: missingView(view, R.id.btnQuaternary)
        val btnQuinary: ImageView = ViewBindings.findChildViewById(view, R.id.btnQuinary) ?: missingView(view, R.id.btnQuinary)
        val btnSeptenary: LinearLayout = ViewBindings.findChildViewById(view, R.id.btnSeptenary) ?: missingView(view, R.id.btnSeptenary)
        val layoutStatus: LinearLayout = ViewBindings.findChildViewById(view, R.id.layoutStatus) ?: missingView(view, R.id.layoutStatus)
        val layoutNode: LinearLayout = ViewBindings.findChildViewById(view, R.id.layoutNode) ?: missingView(view, R.id.layoutNode)
        val layoutTraffic: LinearLayout = ViewBindings.findChildViewById(view, R.id.layoutTraffic) ?: missingView(view, R.id.layoutTraffic)

        // 内嵌布局及其子视图
        val trafficView: View = ViewBindings.findChildViewById(view, R.id.trafficPanel) ?: missingView(view, R.id.trafficPanel)
        val txtUpload: MaterialTextView = ViewBindings.findChildViewById(trafficView, R.id.txtUpload) ?: missingView(trafficView, R.id.txtUpload)
        val txtDownload: MaterialTextView = ViewBindings.findChildViewById(trafficView, R.id.txtDownload) ?: missingView(trafficView, R.id.txtDownload)
        val txtUploadTotal: MaterialTextView = ViewBindings.findChildViewById(trafficView, R.id.txtUploadTotal) ?: missingView(trafficView, R.id.txtUploadTotal)
        val txtDownloadTotal: MaterialTextView = ViewBindings.findChildViewById(trafficView, R.id.txtDownloadTotal) ?: missingView(trafficView, R.id.txtDownloadTotal)
        val txtDuration: MaterialTextView = ViewBindings.findChildViewById(trafficView, R.id.txtDuration) ?: missingView(trafficView, R.id.txtDuration)
        // The five text views are searched only under the panel view. Together with the panel,
        // cast to LinearLayout, they form the LayoutHolder stored as trafficPanel, and a panel of
        // any other type throws ClassCastException at the cast.
        val trafficPanel = LayoutHolder(trafficView as LinearLayout, txtUpload, txtDownload, txtUploadTotal, txtDownloadTotal, txtDuration)

        val layoutActions: LinearLayout = ViewBindings.findChildViewById(view, R.id.layoutActions) ?: missingView(view, R.id.layoutActions)
        ViewBindings.findChildViewById<MaterialTextView>(view, R.id.txtTrafficLabel) ?: missingView(view, R.id.txtTrafficLabel)
        val txtTraffic: MaterialTextView = ViewBindings.findChildViewById(view, R.id.txtTraffic) ?: missingView(view, R.id.txtTraffic)

        // The inflated root must be a NestedScrollView, or this cast throws.
        val root = view as NestedScrollView
        // Arguments are positional and many share a type, so swapping two views of the same type
        // still compiles but binds the wrong view.
        binding = ScrollLayoutBinding(
            root, btnConnect, btnTertiary, btnPrimary, btnSenary, btnSecondary,
            txtStatus, btnDisconnect, btnQuaternary, btnQuinary, btnSeptenary,
            layoutStatus, layoutNode, layoutTraffic, trafficPanel, layoutActions,
            txtTraffic
        )
        return root
    }

    /**
     * Runs after onCreateView has returned, so binding!! holds here. Each click listener gets this
     * fragment and an index, from 0 for btnPrimary to 6 for btnSeptenary. The first four
     * collectors get indexes 0 to 3 in the order of the streams.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 绑定点击监听
        binding!!.btnPrimary.setOnClickListener(HomeClickListener(this, 0))
        binding!!.btnSecondary.setOnClickListener(HomeClickListener(this, 1))
        binding!!.btnTertiary.setOnClickListener(HomeClickListener(this, 2))
        binding!!.btnQuaternary.setOnClickListener(HomeClickListener(this, 3))
        binding!!.btnQuinary.setOnClickListener(HomeClickListener(this, 4))
        binding!!.btnSenary.setOnClickListener(HomeClickListener(this, 5))
        binding!!.btnSeptenary.setOnClickListener(HomeClickListener(this, 6))

        // The view model's state is rendered while the view lives: the error, the node, the
        // connection state, the stats, and the VPN permission request to launch.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        // Each stream needs its own coroutine because collect does not return while its stream
        // keeps emitting, so collectors sharing one coroutine would never reach the later ones.
        lifecycleScope.launch {
            viewModel.errorStateLiveData.collect(HomeStateUpdater(this@HomeFragment, 0))
        }

        lifecycleScope.launch {
            viewModel.selectedNodeLiveData.collect(HomeStateUpdater(this@HomeFragment, 1))
        }

        lifecycleScope.launch {
            viewModel.connectionStateLiveData.collect(HomeStateUpdater(this@HomeFragment, 2))
        }

        lifecycleScope.launch {
            viewModel.trafficStatsLiveData.collect(HomeStateUpdater(this@HomeFragment, 3))
        }

        lifecycleScope.launch {
            // Unlike the others, this updater is built from the launched coroutine scope, as this,
            // together with the fragment.
            viewModel.pendingPermissionIntentLiveData.collect(HomeStateUpdater(this, this@HomeFragment))
        }
    }

    override fun onResume() {
        super.onResume()
        // 同步当前选中的节点
        val model = viewModel
        // The repository is read on every resume, so a node picked on another screen shows up on
        // return. Nothing changes when no id is set, when the node list is null, or when no node
        // has that id.
        val selectedId = NodeRepository.selectedId
        if (selectedId != null) {
            val node = NodeRepository.nodes?.find { it.id == selectedId }
            if (node != null) {
                model.selectedNode.value = node
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here on, binding!! throws, so nothing may touch the views until the next
        // onCreateView.
        binding = null
    }
}
