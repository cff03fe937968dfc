/*
 * Narrows the fragment's view callbacks to versions without the saved-state bundle. The final
 * overrides forward to the two-argument onCreateView and the one-argument onViewCreated, so
 * subclasses never see savedInstanceState.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** A fragment whose screens build their view from the inflater and container alone. */
abstract class BaseFragment : Fragment() {

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View

    open fun onViewCreated(view: View) {
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView(inflater, container)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The framework's own handling runs before the subclass hook.
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }
}
