/*
 * Inflates the help page, verifies that fourteen child views exist and stores an InfoPageBinding
 * whose primary view is the back button. onViewCreated then gives that button a HelpClickAction
 * bound to this fragment. The binding is non-null only from a successful onCreateView until
 * onDestroyView, so onViewCreated depends on that call order.
 */
package com.zalbenor.android.ui.info

import actions.HelpClickAction
import binding.InfoPageBinding
import fragment.BaseFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import views.ViewFinder

class HelpFragment : BaseFragment() {

    /**
     * Set at the end of onCreateView and cleared in onDestroyView; any read outside that window
     * finds null.
     */
    @JvmField
    var binding: InfoPageBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(2131492924, container, false)
        // Tracks the ID being checked, so a failed lookup leaves the exception naming exactly the
        // view that was missing.
        var id = 2131296556
        // The back button is the one view held in a local, because it is the only one used after
        // the checks.
        val backButton = ViewFinder.findChildView(view, 2131296556) as ImageButton?
        if (backButton != null) {
            id = 2131296558
            if ((ViewFinder.findChildView(view, 2131296558) as MaterialButton?) != null) {
                id = 2131296559
                if ((ViewFinder.findChildView(view, 2131296559) as ImageView?) != null) {
                    id = 2131296560
                    if ((ViewFinder.findChildView(view, 2131296560) as MaterialTextView?) != null) {
                        id = 2131296561
                        if ((ViewFinder.findChildView(view, 2131296561) as LinearLayout?) != null) {
                            id = 2131296562
                            if ((ViewFinder.findChildView(view, 2131296562) as ImageView?) != null) {
                                id = 2131296563
                                if ((ViewFinder.findChildView(view, 2131296563) as MaterialTextView?) != null) {
                                    id = 2131296564
                                    if ((ViewFinder.findChildView(view, 2131296564) as LinearLayout?) != null) {
                                        id = 2131296565
                                        if ((ViewFinder.findChildView(view, 2131296565) as ImageView?) != null) {
                                            id = 2131296566
                                            if ((ViewFinder.findChildView(view, 2131296566) as MaterialTextView?) != null) {
                                                id = 2131296567
                                                if ((ViewFinder.findChildView(view, 2131296567) as LinearLayout?) != null) {
                                                    id = 2131296568
                                                    if ((ViewFinder.findChildView(view, 2131296568) as ImageView?) != null) {
                                                        id = 2131296569
                                                        if ((ViewFinder.findChildView(view, 2131296569) as MaterialTextView?) != null) {
                                                            id = 2131296570
                                                            if ((ViewFinder.findChildView(view, 2131296570) as LinearLayout?) != null) {
                                                                // All fourteen lookups passed; the cast throws
                                                                // ClassCastException if the layout root is not a
                                                                // LinearLayout.
                                                                val root = view as LinearLayout
                                                                // This uses the same binding type as the about page
                                                                // but puts a button in primaryView, so each fragment
                                                                // must cast primaryView to the type it stored.
                                                                binding = InfoPageBinding(root, 10, backButton)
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
            }
        }
        // For example, if the third lookup fails, id holds the third ID and getResourceName turns
        // it into the resource's name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View) {
        // Throws NullPointerException if onCreateView did not finish, because the binding is only
        // assigned on success.
        val binding = binding!!
        
        (binding.primaryView as ImageButton).setOnClickListener(HelpClickAction(4, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so the view hierarchy is not held after the fragment's view
        // is destroyed.
        binding = null
    }
}
