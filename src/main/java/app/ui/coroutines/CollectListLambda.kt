/*
 * Runs LoadList on the IO dispatcher, then stores the resulting list in the owner's listHolder on
 * the caller's context.
 */
package app.ui.coroutines

import apps.AppProxyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CollectListLambda(private val owner: AppProxyViewModel) {
    suspend operator fun invoke() {
        val list = withContext(Dispatchers.IO) { LoadList(owner)() }
        owner.listHolder.set(list)
    }
}
