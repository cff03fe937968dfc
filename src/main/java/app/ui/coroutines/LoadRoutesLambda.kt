package app.ui.coroutines

import com.zalbenor.android.ui.apps.AppProxyFragment

/**
 * Suspends collecting the view model's routes flow, passing each value to a LoadResultCollector
 * built with 2.
 */
internal class LoadRoutesLambda(private val fragment: AppProxyFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.routes.collect(
            LoadResultCollector(fragment, 2),
        )
    }
}
