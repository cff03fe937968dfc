/*
 * Holds the per-app proxy screen's views: the mode radio group, the app list and the save button.
 * getRoot returns the LinearLayout root.
 */
package binding

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton

/** The per-app proxy screen's views. */
class AppProxyBinding(
    private val root: LinearLayout,
    val rgMode: RadioGroup,
    val rcyApps: RecyclerView,
    val btnSave: MaterialButton,
) : ViewBinding {
    override fun getRoot(): View = root
}
