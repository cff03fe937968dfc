/*
 * The same ViewBindings lookup, as a plain method on an object without JvmStatic, so Java reaches
 * it through INSTANCE.
 */
package views

import android.view.View
import androidx.viewbinding.ViewBindings

object ViewFinder {
    /** A descendant of [view] with the id, or null. */
    fun findChildView(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}
