/*
 * Builds a settings-style screen backed by a DiagnosticsViewModel. onCreateView verifies twelve
 * child views and packs them into a MineBinding. onViewCreated fills in the version labels,
 * restores the auto-reconnect switch from shared preferences and attaches numbered click
 * listeners. onResume refreshes the region and status texts from the view model each time the
 * fragment resumes, using a string resource when either is empty. The view model comes from a
 * ViewModelLazy built in init, so it is resolved on first access rather than at construction.
 */
package com.zalbenor.android.ui.mine

import fragment.BaseFragment
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import diagnostics.CheckedAction
import diagnostics.ClickAction
import app.diagnostics.DiagnosticsViewModel
import binding.MineBinding
import app.ui.coroutines.ProviderLambda
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import views.ViewFinder

class MineFragment : BaseFragment() {

    /**
     * Valid from a successful onCreateView until onDestroyView; onViewCreated and onResume both
     * read it with !!.
     */
    @JvmField
    var binding: MineBinding? = null

    /**
     * Created in init but lazy, so the store, factory and extras lambdas run only when the value
     * is first read.
     */
    @JvmField
    val viewModelDelegate: ViewModelLazy<DiagnosticsViewModel>

    init {
        val ownerProducer = ProviderLambda(4, this)
        // LazyThreadSafetyMode.NONE skips locking, so the owner is resolved once per instance only
        // when first accessed from a single thread.
        val owner = lazy(LazyThreadSafetyMode.NONE, ProviderLambda(5, ownerProducer))
        val viewModelClass = DiagnosticsViewModel::class
        // The store lambda casts the owner directly and throws if it is not a ViewModelStoreOwner.
        // The extras and factory lambdas use a safe cast and fall back to empty extras or this
        // fragment's default factory.
        val storeProducer = { (owner.value as ViewModelStoreOwner).viewModelStore }
        val extrasProducer = { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
        val factoryProducer = { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory }
        viewModelDelegate = ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer)
    }

    /**
     * Each read goes through the delegate, which creates the view model on first access and
     * returns the cached instance afterwards.
     */
    val viewModel: DiagnosticsViewModel
        get() = viewModelDelegate.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(2131492929, container, false)
        // Updated before each lookup, so when the chain breaks the exception message names the
        // view that failed.
        var id = 2131296689
        val actionButton5 = ViewFinder.findChildView(view, 2131296689) as LinearLayout?
        if (actionButton5 != null) {
            id = 2131296690
            val versionLabel = ViewFinder.findChildView(view, 2131296690) as MaterialTextView?
            if (versionLabel != null) {
                id = 2131296691
                val actionButton1 = ViewFinder.findChildView(view, 2131296691) as LinearLayout?
                if (actionButton1 != null) {
                    id = 2131296692
                    val versionText = ViewFinder.findChildView(view, 2131296692) as MaterialTextView?
                    if (versionText != null) {
                        id = 2131296693
                        val autoReconnectSwitch = ViewFinder.findChildView(view, 2131296693) as SwitchCompat?
                        if (autoReconnectSwitch != null) {
                            id = 2131296694
                            val actionButton2 = ViewFinder.findChildView(view, 2131296694) as LinearLayout?
                            if (actionButton2 != null) {
                                id = 2131296695
                                val regionText = ViewFinder.findChildView(view, 2131296695) as MaterialTextView?
                                if (regionText != null) {
                                    id = 2131296696
                                    val actionButton3 = ViewFinder.findChildView(view, 2131296696) as LinearLayout?
                                    if (actionButton3 != null) {
                                        id = 2131296697
                                        val statusText = ViewFinder.findChildView(view, 2131296697) as MaterialTextView?
                                        if (statusText != null) {
                                            id = 2131296698
                                            val copyButton = ViewFinder.findChildView(view, 2131296698) as LinearLayout?
                                            if (copyButton != null) {
                                                id = 2131296699
                                                val actionButton4 = ViewFinder.findChildView(view, 2131296699) as LinearLayout?
                                                if (actionButton4 != null) {
                                                    id = 2131296688
                                                    val actionButton6 = ViewFinder.findChildView(view, 2131296688) as MaterialButton?
                                                    if (actionButton6 != null) {
                                                        // All twelve views were found; the cast throws
                                                        // ClassCastException if the layout root is not a
                                                        // NestedScrollView.
                                                        val root = view as NestedScrollView
                                                        // Arguments are positional and several share the
                                                        // LinearLayout type, so a reordering here would
                                                        // compile yet wire listeners to the wrong rows.
                                                        binding = MineBinding(root, actionButton5, versionLabel,
                                                                actionButton1, versionText, autoReconnectSwitch,
                                                                actionButton2, regionText, actionButton3, statusText,
                                                                copyButton, actionButton4, actionButton6)
                                                        return root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the fifth lookup returns null, id still holds the fifth ID and its
        // resource name appears in the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View) {
        val binding = binding!!
        
        // Makes sure the view model is created
        viewModel
        
        // Both labels are set from fixed literals here, not from the view model or package
        // information.
        binding.versionText.text = "1.0.0"
        binding.versionLabel.text = "v1.0.0"
        // Each listener gets this fragment and a distinct integer, 0 for the copy row and 1 to 6
        // for the action views.
        binding.copyButton.setOnClickListener(ClickAction(this, 0))
        
        // 设置自动重连开关
        binding.autoReconnectSwitch.isChecked =
            (viewModel.settings.preferences as SharedPreferences).getBoolean("auto_reconnect", true)
        // The listener is attached after isChecked is set, so restoring the saved value does not
        // fire CheckedAction; when the key is absent the switch defaults to on.
        binding.autoReconnectSwitch.setOnCheckedChangeListener(CheckedAction(0, this))
        
        // 设置按钮点击监听
        binding.actionButton1.setOnClickListener(ClickAction(this, 1))
        
        binding.actionButton2.setOnClickListener(ClickAction(this, 2))
        
        binding.actionButton3.setOnClickListener(ClickAction(this, 3))
        
        binding.actionButton4.setOnClickListener(ClickAction(this, 4))
        
        binding.actionButton5.setOnClickListener(ClickAction(this, 5))
        
        // The last action view is a MaterialButton rather than a row, but it is wired the same
        // way, with index 6.
        binding.actionButton6.setOnClickListener(ClickAction(this, 6))
    }

    /**
     * Runs on every resume, so the texts reflect the view model's current values after returning
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        
        // 更新状态信息
        val binding = binding!!
        viewModel
        // An empty label such as "" is replaced by the fallback string resource, while any
        // non-empty label is shown unchanged; status text below follows the same rule.
        binding.regionText.text = viewModel.getCurrentRegionLabel().ifEmpty { getString(2131952072) }
        binding.statusText.text = viewModel.getConnectionStatusText().ifEmpty { getString(2131952072) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps a destroyed view hierarchy from being retained, and onResume
        // would throw if it ran without a new view.
        binding = null
    }
}
