/*
 * Inflates an info page layout, checks that each required child view is present and keeps an
 * InfoPageBinding holding the root and one text view. onCreateView must succeed before
 * onViewCreated, which reads the binding with !! and writes a formatted version string into that
 * text view. onDestroyView clears the binding, so it exists only while the view does.
 */
package com.zalbenor.android.ui.info

import binding.InfoPageBinding
import fragment.BaseFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.textview.MaterialTextView
import views.ViewFinder

class AboutFragment : BaseFragment() {

    /**
     * Non-null only between a successful onCreateView and onDestroyView; onViewCreated
     * dereferences it with !!, so it throws if no view was built.
     */
    @JvmField
    var binding: InfoPageBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(2131492919, container, false)
        // Holds the ID of the lookup in progress; when a lookup returns null the chain stops and
        // this value names the missing view in the exception.
        var id = 2131296273
        if ((ViewFinder.findChildView(view, 2131296273) as ImageView?) != null) {
            id = 2131296274
            if ((ViewFinder.findChildView(view, 2131296274) as MaterialTextView?) != null) {
                id = 2131296275
                val primaryView = ViewFinder.findChildView(view, 2131296275) as MaterialTextView?
                if (primaryView != null) {
                    id = 2131296270
                    if ((ViewFinder.findChildView(view, 2131296270) as ImageButton?) != null) {
                        id = 2131296276
                        if ((ViewFinder.findChildView(view, 2131296276) as MaterialTextView?) != null) {
                            id = 2131296277
                            if ((ViewFinder.findChildView(view, 2131296277) as MaterialTextView?) != null) {
                                id = 2131296278
                                if ((ViewFinder.findChildView(view, 2131296278) as LinearLayout?) != null) {
                                    id = 2131296279
                                    if ((ViewFinder.findChildView(view, 2131296279) as LinearLayout?) != null) {
                                        id = 2131296280
                                        if ((ViewFinder.findChildView(view, 2131296280) as LinearLayout?) != null) {
                                            // Reached only when all nine lookups succeed; the cast
                                            // throws ClassCastException if the layout root is not
                                            // a LinearLayout.
                                            val root = view as LinearLayout
                                            // Of the checked views only primaryView is kept; the
                                            // others are looked up just to prove they exist.
                                            binding = InfoPageBinding(root, 9, primaryView)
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
        // For example, if the second lookup returns null, id still holds the second ID and the
        // message shows that resource's name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View) {
        val binding = binding!!
        
        // The version literal fills the string resource's format argument, and the cast holds
        // because primaryView came from a MaterialTextView lookup.
        val text = requireContext().resources.getString(2131952191, "1.0.0")
        (binding.primaryView as MaterialTextView).text = text
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
