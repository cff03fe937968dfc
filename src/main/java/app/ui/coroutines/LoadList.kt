/*
 * Builds the per-app proxy list for AppProxyViewModel: every installed package except this app,
 * each labelled with its display name and checked when its package name is in the saved choice.
 */
package app.ui.coroutines

import apps.AppItem
import apps.AppProxyViewModel

/**
 * Reads the installed apps but this one, with the saved choice marked, sorted by name. Blocks: run
 * it off the main thread.
 */
internal class LoadList(private val owner: AppProxyViewModel) {
    operator fun invoke(): List<AppItem> {
        val app = owner.getApplication<android.app.Application>()
        val packageManager = app.packageManager
        // Read once, so every item is checked against the same snapshot of the saved set.
        val chosen = owner.savedPackages
        // Flags 0 asks for no extra metadata. sortedBy on label is case-sensitive, so lowercase
        // labels sort after uppercase ones.
        return packageManager.getInstalledApplications(0)
            .filter { it.packageName != app.packageName }
            .map { AppItem(it.packageName, packageManager.getApplicationLabel(it).toString(), it.packageName in chosen) }
            .sortedBy { it.label }
    }
}
