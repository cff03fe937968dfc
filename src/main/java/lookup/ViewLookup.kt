/*
 * Exposes ViewBindings' child lookup as a static method that Java can call.
 */
package lookup

import android.view.View
import androidx.viewbinding.ViewBindings

object ViewLookup {
    /** A descendant of [view] with the id, or null. */
    @JvmStatic
    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}
