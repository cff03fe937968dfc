/*
 * Inflates the registration layout inside a ScrollView, binds the needed views by hand into a
 * LayoutHolder and attaches RegisterClickListener to a button and a text view. onCreateView
 * returns the root only when every required view is present; otherwise it throws with the missing
 * view's resource name. onViewCreated reads binding with !!, so it relies on that success, and
 * onDestroyView sets binding back to null.
 */
package com.zalbenor.android.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.zalbenor.android.widget.DrawableEditText
import com.zalbenor.android.widget.ErrorEditText
import app.ui.binding.LayoutHolder
import app.ui.binding.SimpleBinding
import listener.RegisterClickListener

class RegisterFragment : Fragment() {

    var binding: LayoutHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131492936, container, false)
        // Binds the views by hand; a missing view is reported by its resource name.
        var missingId = 2131296422
        run views@{
            val button = ViewBindings.findChildViewById<Button>(view, missingId) ?: return@views
            missingId = 2131296520
            // Three edit texts are only checked, not stored, so removing them from the layout
            // breaks inflation even though nothing here uses them.
            if (ViewBindings.findChildViewById<DrawableEditText>(view, missingId) == null) return@views
            missingId = 2131296522
            val errorEditText = ViewBindings.findChildViewById<ErrorEditText>(view, missingId) ?: return@views
            missingId = 2131296523
            val drawableEditText = ViewBindings.findChildViewById<DrawableEditText>(view, missingId) ?: return@views
            missingId = 2131296525
            if (ViewBindings.findChildViewById<DrawableEditText>(view, missingId) == null) return@views
            missingId = 2131296983
            val headerView = ViewBindings.findChildViewById<View>(view, missingId) ?: return@views
            // Tracked separately from missingId because these ids are looked up inside headerView.
            var missingHeaderId = 2131296629
            run header@{
                if (ViewBindings.findChildViewById<ImageView>(headerView, missingHeaderId) == null) return@header
                missingHeaderId = 2131296633
                if (ViewBindings.findChildViewById<ImageView>(headerView, missingHeaderId) == null) return@header
                missingHeaderId = 2131296634
                if (ViewBindings.findChildViewById<ImageView>(headerView, missingHeaderId) == null) return@header
                // The header view must be a LinearLayout for this cast to succeed.
                val header = SimpleBinding(headerView as LinearLayout, 1)
                missingId = 2131297011
                if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@views
                missingId = 2131297023
                if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@views
                missingId = 2131297042
                val textView = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@views
                missingId = 2131297050
                if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@views
                missingId = 2131297060
                if (ViewBindings.findChildViewById<LinearLayout>(view, missingId) == null) return@views
                // The root must be a ScrollView; a different root type fails with
                // ClassCastException.
                val root = view as ScrollView
                binding = LayoutHolder(root, button, errorEditText, drawableEditText, header, textView)
                return root
            }
            // Only a missing header child reaches here; a missing outer view skips to the last
            // throw.
            throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(missingHeaderId)
            )
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The casts below fix each held view's expected type, and every read uses !!, so this must
        // follow a successful onCreateView.
        super.onViewCreated(view, savedInstanceState)
        (binding!!.sixth as SimpleBinding).root.visibility = View.GONE
        (binding!!.third as Button).setOnClickListener(RegisterClickListener(this, 0))
        (binding!!.second as TextView).setOnClickListener(RegisterClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding releases the view tree when the view is destroyed but the fragment is
        // kept.
        binding = null
    }
}
