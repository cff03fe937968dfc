/*
 * A static, Java-callable wrapper over ViewBindings' lookup of a child by id.
 */
package util

import android.view.View
import androidx.viewbinding.ViewBindings

object Closeables {
    /** A descendant of [view] with the id, or null. */
    @JvmStatic
    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}
