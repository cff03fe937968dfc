/*
 * A switch listener that stores each toggle as the auto_reconnect boolean in the preferences of
 * the Mine view model's settings.
 */
package diagnostics

import android.widget.CompoundButton
import com.zalbenor.android.ui.mine.MineFragment

/** Kind 0: the Mine tab's auto-reconnect switch, kept in the settings. */
class CheckedAction(private val kind: Int, private val fragment: MineFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        fragment.viewModel.settings.preferences.edit().putBoolean("auto_reconnect", isChecked).apply()
    }
}
