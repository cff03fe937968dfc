/*
 * Pairs a screen's root layout with one view and a kind number; getRoot returns the root layout.
 */
package binding

import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding

/** The binding of the About (kind 9) and Help (kind 10) screens: their one kept view. */
class InfoPageBinding(private val root: LinearLayout, val kind: Int, @JvmField val primaryView: View) : ViewBinding {
    override fun getRoot(): View = root
}
