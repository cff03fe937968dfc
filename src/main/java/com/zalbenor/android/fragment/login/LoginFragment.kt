/*
 * Inflates the login layout, binds its views by hand into a DialogBinding and wires two clicks to
 * LoginClickListener. onCreateView either returns the bound root or throws, naming the first
 * missing view. onViewCreated then reads binding with !!, and onDestroyView clears it, so binding
 * is non-null only between those two callbacks.
 */
package com.zalbenor.android.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.zalbenor.android.R
import com.zalbenor.android.widget.DrawableEditText
import com.zalbenor.android.widget.ErrorEditText
import app.ui.binding.DialogBinding
import app.ui.binding.SimpleBinding
import listener.LoginClickListener

class LoginFragment : Fragment() {

    var binding: DialogBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131492927, container, false)
        // Binds the views by hand; a missing view is reported by its resource name.
        var missingId = 2131296425
        // return@views exits only this block and falls through to the throw below; a complete
        // layout returns from onCreateView inside it.
        run views@{
            val button = ViewBindings.findChildViewById<Button>(view, missingId) ?: return@views
            missingId = 2131296516
            val drawableEditText = ViewBindings.findChildViewById<DrawableEditText>(view, missingId) ?: return@views
            missingId = 2131296522
            val errorEditText = ViewBindings.findChildViewById<ErrorEditText>(view, missingId) ?: return@views
            missingId = 2131296982
            val headerView = ViewBindings.findChildViewById<View>(view, missingId) ?: return@views
            // Header children are looked up inside headerView and tracked apart, so their error
            // names the header's child rather than an outer view.
            var missingHeaderId = 2131296629
            run header@{
                if (ViewBindings.findChildViewById<ImageView>(headerView, missingHeaderId) == null) return@header
                missingHeaderId = 2131296633
                if (ViewBindings.findChildViewById<ImageView>(headerView, missingHeaderId) == null) return@header
                missingHeaderId = 2131296634
                if (ViewBindings.findChildViewById<ImageView>(headerView, missingHeaderId) == null) return@header
                val header = SimpleBinding(headerView as LinearLayout, 0)
                missingId = 2131297011
                // Views checked only for presence are not kept in the binding, yet the layout must
                // still contain them.
                if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@views
                missingId = 2131297022
                val firstTextView = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@views
                missingId = 2131297043
                val secondTextView = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@views
                missingId = 2131297047
                if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@views
                missingId = 2131297054
                val thirdTextView = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@views
                // Assumes the inflated root is a LinearLayout; any other root type throws
                // ClassCastException here.
                val root = view as LinearLayout
                binding = DialogBinding(
                    root, button, drawableEditText, errorEditText,
                    header, firstTextView, secondTextView, thirdTextView
                )
                return root
            }
            throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(missingHeaderId)
            )
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        // The title formats login_message with the app name as its argument.
        binding.titleText.text = getString(R.string.login_message, getString(R.string.app_name))
        binding.messageText.visibility = View.GONE
        binding.contentBinding.root.visibility = View.GONE
        // Both listeners get this fragment and differ only in the integer passed.
        binding.confirmButton.setOnClickListener(LoginClickListener(this, 0))
        binding.actionText.setOnClickListener(LoginClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the views can be collected while the fragment instance
        // lives on.
        binding = null
    }
}
