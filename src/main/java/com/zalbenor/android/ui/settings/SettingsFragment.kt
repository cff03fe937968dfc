/*
 * Builds the settings screen's binding from ten required views. onViewCreated then wires the back
 * button and two switches that read and write the notifications and auto_reconnect keys in the
 * shared settings. Each change is stored immediately with apply.
 */
package com.zalbenor.android.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.settings.SettingsStore
import app.ui.binding.SettingsBinding
import com.zalbenor.android.R

/** Settings: the notification and auto-reconnect switches, kept in the app's settings. */
class SettingsFragment : Fragment() {

    var binding: SettingsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // Throws with the resource name of the first missing id, so a layout change shows which
        // view is gone.
        fun <T : View> find(id: Int): T = view.findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        binding = SettingsBinding(
            view as LinearLayout, find(R.id.settings_account), find(R.id.settings_notification),
            find(R.id.settings_notification_switch), find(R.id.settings_back), find(R.id.settings_language),
            find(R.id.settings_language_text), find(R.id.settings_vpn), find(R.id.settings_vpn_text),
            find(R.id.settings_vpn_switch), find(R.id.settings_footer),
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        val prefs = SettingsStore(requireContext()).preferences
        binding.backButton.setOnClickListener { NavHostFragment.findNavController(this).navigateUp() }
        // The saved value is set before the listener is attached, so restoring the switch does not
        // write the value back.
        binding.notificationSwitch.isChecked = prefs.getBoolean("notifications", true)
        binding.notificationSwitch.setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean("notifications", checked).apply() }
        // Missing keys read as true, so both switches start on until the user turns them off.
        binding.vpnSwitch.isChecked = prefs.getBoolean("auto_reconnect", true)
        binding.vpnSwitch.setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean("auto_reconnect", checked).apply() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be collected. The !! in onViewCreated relies on
        // onCreateView having set it first.
        binding = null
    }
}
