package app.ui.coroutines

import com.zalbenor.android.ui.apps.AppProxyFragment

/**
 * Suspends collecting the view model's apps flow, passing each value to a LoadResultCollector
 * built with 1.
 */
internal class LoadAppsLambda(private val fragment: AppProxyFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.apps.collect(
            LoadResultCollector(fragment, 1),
        )
    }
}
