package app.ui.coroutines

import apps.AppItem
import apps.AppProxyViewModel

/** Reads the installed apps, with the saved choice marked, sorted by name. Blocks: run it off the main thread. */
internal class LoadList(private val owner: AppProxyViewModel) {
    operator fun invoke(): List<*> {
        val packageManager = owner.getApplication<android.app.Application>().packageManager
        val chosen = owner.savedPackages
        return packageManager.getInstalledApplications(0)
            .map { AppItem(it.packageName, packageManager.getApplicationLabel(it).toString(), it.packageName in chosen) }
            .sortedBy { it.label }
    }
}
