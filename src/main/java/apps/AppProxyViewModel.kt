/*
 * Keeps three state flows for the per-app proxy screen: the enabled nodes, the installed apps with
 * their checks, and the checked mode button. loadNodes, loadApps and loadCurrentRoute each fill
 * one flow. toggleApp and setMode change only the in-memory flows, and nothing reaches the
 * settings until saveConfig writes the mode and the checked packages.
 */
package apps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.repository.NodeRepository
import app.settings.SettingsStore
import app.ui.coroutines.CollectListLambda
import com.zalbenor.android.R
import com.zalbenor.android.vpn.model.NodeConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The per-app proxy screen: the installed apps, which of them go through the VPN, and the mode
 * (every app, or only the chosen ones), kept in the settings as app_proxy_enabled and
 * app_proxy_packages.
 */
class AppProxyViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = SettingsStore(application).preferences
    private val nodeList = MutableStateFlow<List<NodeConfig>>(emptyList())
    private val appList = MutableStateFlow<List<AppItem>>(emptyList())
    private val mode = MutableStateFlow(R.id.radioGlobal)

    val nodes: StateFlow<List<NodeConfig>> = nodeList
    val apps: StateFlow<List<AppItem>> = appList

    /** The checked mode button: radioGlobal or radioSplit. */
    val routes: StateFlow<Int> = mode

    /**
     * Lets other classes replace the app list without reaching the private flow.
     */
    val listHolder = ListHolder()

    /** The saved choice of apps, which LoadList marks in the list it reads. */
    val savedPackages: Set<String>
        get() = prefs.getStringSet("app_proxy_packages", emptySet()).orEmpty()

    inner class ListHolder {
        fun set(list: List<AppItem>) {
            appList.value = list
        }
    }

    suspend fun loadNodes() {
        // A failed load shows an empty list rather than an error.
        nodeList.value = NodeRepository.listEnabledNodes(false).getOrDefault(emptyList())
    }

    suspend fun loadApps() {
        CollectListLambda(this)()
    }

    fun loadCurrentRoute() {
        // A saved true means split mode, so radioSplit is checked. A missing or false value gives
        // radioGlobal.
        mode.value = if (prefs.getBoolean("app_proxy_enabled", false)) R.id.radioSplit else R.id.radioGlobal
    }

    fun setMode(checkedId: Int) {
        mode.value = checkedId
    }

    fun toggleApp(app: AppItem) {
        // Builds a new list so the flow emits. Matching by package name flips only that app.
        appList.value = appList.value.map { if (it.packageName == app.packageName) it.copy(checked = !it.checked) else it }
    }

    fun saveConfig() {
        // true is saved only for radioSplit, and any other checked id counts as global. The
        // checked packages are saved in both modes, so switching back to split mode keeps them.
        prefs.edit()
            .putBoolean("app_proxy_enabled", mode.value == R.id.radioSplit)
            .putStringSet("app_proxy_packages", appList.value.filter { it.checked }.map { it.packageName }.toSet())
            .apply()
    }
}
