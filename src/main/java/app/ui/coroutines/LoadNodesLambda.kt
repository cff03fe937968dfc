package app.ui.coroutines

import com.zalbenor.android.ui.apps.AppProxyFragment

/**
 * Suspends collecting the view model's nodes flow, passing each value to a LoadResultCollector
 * built with 0.
 */
internal class LoadNodesLambda(private val fragment: AppProxyFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.nodes.collect(
            LoadResultCollector(fragment, 0),
        )
    }
}
