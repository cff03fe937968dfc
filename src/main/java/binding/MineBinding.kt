/*
 * Plain view holder for the Mine tab, whose root is a NestedScrollView returned by getRoot.
 * Whoever builds it must pass the views in exactly this constructor order. The action buttons are
 * LinearLayouts, except actionButton6, which is a MaterialButton.
 */
package binding

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

/** The Mine tab's views. */
class MineBinding(
    private val root: NestedScrollView,
    val actionButton5: LinearLayout,
    val versionLabel: MaterialTextView,
    val actionButton1: LinearLayout,
    val versionText: MaterialTextView,
    val autoReconnectSwitch: SwitchCompat,
    val actionButton2: LinearLayout,
    val regionText: MaterialTextView,
    val actionButton3: LinearLayout,
    val statusText: MaterialTextView,
    val copyButton: LinearLayout,
    val actionButton4: LinearLayout,
    val actionButton6: MaterialButton,
) : ViewBinding {
    override fun getRoot(): View = root
}
