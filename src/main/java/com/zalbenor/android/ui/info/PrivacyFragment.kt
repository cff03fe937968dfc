/*
 * Inflates the privacy page and checks that three child views exist, then returns the root without
 * keeping any binding. onDestroyView therefore has nothing to clear and only runs the base
 * behaviour.
 */
package com.zalbenor.android.ui.info

import fragment.BaseFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import views.ViewFinder

class PrivacyFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(2131492934, container, false)
        // The second check moves id to the third view, skipping one ID, so a failure message names
        // whichever of the three views was absent.
        var id = 2131296809
        if ((ViewFinder.findChildView(view, 2131296809) as ImageButton?) != null) {
            id = 2131296810
            if ((ViewFinder.findChildView(view, 2131296810) as MaterialTextView?) != null) {
                id = 2131296812
                if ((ViewFinder.findChildView(view, 2131296812) as MaterialButton?) != null) {
                    // The views are only checked, not stored, and the cast throws
                    // ClassCastException if the root is not a LinearLayout.
                    return view as LinearLayout
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
