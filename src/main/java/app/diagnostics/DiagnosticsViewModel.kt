/*
 * Builds diagnostics text for the UI: the current node's region label, a multi-line summary copied
 * to the clipboard, and a localized connection status. The node is the one whose id matches
 * NodeRepository.selectedId, or else the first enabled custom node. Toggle values are read from
 * SettingsStore prefs cast to SharedPreferences. The status comes from a state name stored under
 * "last_connection_state".
 */
package app.diagnostics

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import app.settings.SettingsStore
import app.repository.NodeRepository
import app.connection.ConnectionState

class DiagnosticsViewModel(application: Application) : AndroidViewModel(application) {
    val settings = SettingsStore(application)

    fun getCurrentRegionLabel(): String {
        val sid = NodeRepository.selectedId
        val nodes = NodeRepository.customNodes
        // Null when nothing is selected, the node list is null, or no node has the selected id.
        val node = if (sid != null && nodes != null) nodes.find { it.id == sid } else null
        // Without a selected node, the first enabled one is reported
        return (node ?: nodes?.find { it.enabled })?.regionLabel ?: ""
    }

    fun copyDiagnostics(ctx: Context) {
        val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val app = getApplication<Application>()
        val sid = NodeRepository.selectedId
        val nodes = NodeRepository.customNodes
        val node = if (sid != null && nodes != null) nodes.find { it.id == sid } else null
        // Same choice as getCurrentRegionLabel; n stays null when no node qualifies, so every node
        // field falls back to the unknown string.
        val n = node ?: nodes?.find { it.enabled }
        val yes = app.getString(2131952196)
        val no = app.getString(2131952192)
        val unknown = app.getString(2131951906)
        val info = buildString {
            appendLine(app.getString(2131952190))
            appendLine(app.getString(2131952187, n?.regionLabel ?: unknown))
            // A missing node reports port 0 next to the unknown host.
            appendLine(app.getString(2131952183, n?.host ?: unknown, n?.port ?: 0))
            appendLine(app.getString(2131952189, n?.protocol ?: unknown))
            // Unset keys read as true for auto_reconnect and notifications, but as false for
            // app_proxy_enabled below.
            appendLine(app.getString(2131952185, if ((settings.prefs as SharedPreferences).getBoolean("auto_reconnect", true)) yes else no))
            appendLine(app.getString(2131952188, if ((settings.prefs as SharedPreferences).getBoolean("notifications", true)) yes else no))
            // The last line has no trailing line break
            append(app.getString(2131952184, if ((settings.prefs as SharedPreferences).getBoolean("app_proxy_enabled", false)) yes else no))
        }
        // Replaces any existing primary clip.
        cb.setPrimaryClip(ClipData.newPlainText("diagnostics", info))
        Toast.makeText(ctx, 2131952186, Toast.LENGTH_SHORT).show()
    }

    fun getConnectionStatusText(): String {
        // Without a stored state name, the status is an empty string.
        val stateName = (settings.prefs as SharedPreferences).getString("last_connection_state", null) ?: return ""
        val context = getApplication<Application>()
        return try {
            when (ConnectionState.valueOf(stateName)) {
                // STARTING and CONNECTING share one string.
                ConnectionState.STARTING, ConnectionState.CONNECTING -> context.getString(2131952074)
                ConnectionState.CONNECTED -> context.getString(2131952075)
                ConnectionState.STOPPING -> context.getString(2131952076)
                ConnectionState.ERROR -> context.getString(2131951822)
                ConnectionState.IDLE -> context.getString(2131952073)
            }
        } catch (e: IllegalArgumentException) {
            // A name that matches no ConnectionState constant makes valueOf throw, so the raw
            // stored name is shown; for example, "PAUSED" is returned unchanged.
            stateName
        }
    }
}
