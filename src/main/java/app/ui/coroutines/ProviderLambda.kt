/*
 * Packs many zero-argument providers into one Function0, where kind picks the branch and source is
 * its input. Kinds 0, 4, 6 and 8 cast source to a fragment, and kinds 1, 5, 7 and 9 call a nested
 * ProviderLambda and cast its result to a ViewModelStoreOwner. The remaining kinds return
 * saved-state handles, a back stack entry's default factory, a NavInflater, a built deep link, or,
 * by default, a fully configured NavHostController for a NavHostFragment. A source that does not
 * match its kind fails with ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.coroutines

import android.app.Application
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavDeepLink
import androidx.navigation.NavInflater
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.zalbenor.android.ui.apps.AppProxyFragment
import com.zalbenor.android.ui.mine.MineFragment
import com.zalbenor.android.ui.nodes.NodesFragment
import com.zalbenor.android.ui.settings.SettingsFragment
import javax.net.ssl.SSLPeerUnverifiedException
import state.SavedStateProviderLambda
import state.graphId

internal class ProviderLambda(private val kind: Int, private val source: Any?) : Function0<Any> {
    /**
     * Wraps a list-producing block as kind 3.
     */
    constructor(function: () -> Any) : this(3, function)

    override fun invoke(): Any = when (kind) {
        0 -> source as AppProxyFragment
        1 -> (source as ProviderLambda)() as ViewModelStoreOwner
        2 -> source as List<*>
        3 -> {
            @Suppress("UNCHECKED_CAST")
            val block = source as () -> List<*>
            // An SSLPeerUnverifiedException from the block yields an empty list; any other
            // exception still propagates.
            try {
                block()
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any>()
            }
        }
        4 -> source as MineFragment
        5 -> (source as ProviderLambda)() as ViewModelStoreOwner
        6 -> source as NodesFragment
        7 -> (source as ProviderLambda)() as ViewModelStoreOwner
        8 -> source as SettingsFragment
        9 -> (source as ProviderLambda)() as ViewModelStoreOwner
        10 -> (source as ViewModelStoreOwner).savedStateHandlesVM
        11 -> {
            val backStackEntry = source as NavBackStackEntry
            // The entry's own factory: a SavedStateViewModelFactory with its application, itself
            // and its arguments.
            backStackEntry.defaultViewModelProviderFactory
        }
        12 -> {
            val navController = source as NavController
            navController.navInflater
        }
        13 -> NavDeepLink.Builder.fromUriPattern(source as String).build()
        else -> {
            val fragment = source as NavHostFragment
            // Fails fast when the fragment is not attached, since the controller needs a Context.
            val context = fragment.context
                ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")
            val navController = NavHostController(context)
            // Bind the controller to the fragment's lifecycle
            navController.setLifecycleOwner(fragment)
            val viewModelStore = fragment.viewModelStore
            // The controller keeps its view-model state in the fragment's ViewModelStore, which
            // has to be set before any graph is set below.
            navController.setViewModelStore(viewModelStore)
            val dialogNavigator = DialogFragmentNavigator(fragment.requireContext(), fragment.childFragmentManager)
            val navigatorProvider = navController.navigatorProvider
            navigatorProvider.addNavigator(dialogNavigator)
            val fragmentContext = fragment.requireContext()
            val childFragmentManager = fragment.childFragmentManager
            val fragmentId = fragment.id
            // An id of 0 or -1 means the fragment has no usable id, so a fixed container id is
            // used. Any other id, for example 5, places the fragment pages in that same view.
            val containerId = if (fragmentId == 0 || fragmentId == -1) 2131296734 else fragmentId
            navigatorProvider.addNavigator(FragmentNavigator(fragmentContext, childFragmentManager, containerId))
            // Restore the controller's saved state
            val savedState = fragment.savedStateRegistry
                .consumeRestoredStateForKey("android-support-nav:fragment:navControllerState")
            if (savedState != null) {
                // Restored state is consumed once; setting the context's class loader lets the
                // bundle unparcel the navigation arguments it holds.
                savedState.classLoader = context.classLoader
                navController.restoreState(savedState)
            }
            // Registered under the same key, so the controller's state is saved there for the next
            // restore.
            fragment.savedStateRegistry.registerSavedStateProvider(
                "android-support-nav:fragment:navControllerState",
                SavedStateProviderLambda(4, navController),
            )
            val graphState = fragment.savedStateRegistry
                .consumeRestoredStateForKey("android-support-nav:fragment:graphId")
            // The graph id is restored into fragment.graphId and re-registered under its own key,
            // following the same pattern as the controller state.
            if (graphState != null) {
                fragment.graphId = graphState.getInt("android-support-nav:fragment:graphId")
            }
            fragment.savedStateRegistry.registerSavedStateProvider(
                "android-support-nav:fragment:graphId",
                SavedStateProviderLambda(5, fragment),
            )
            val graphId = fragment.graphId
            // A restored graph id takes priority. Otherwise the graph id and start destination
            // arguments come from the fragment's arguments, and when both ids are 0 no graph is
            // set here.
            if (graphId != 0) {
                navController.setGraph(navController.navInflater.inflate(graphId), null)
            } else {
                val arguments = fragment.arguments
                val argumentsGraphId = arguments?.getInt("android-support-nav:fragment:graphId") ?: 0
                val startDestinationArgs = arguments?.getBundle("android-support-nav:fragment:startDestinationArgs")
                if (argumentsGraphId != 0) {
                    navController.setGraph(navController.navInflater.inflate(argumentsGraphId), startDestinationArgs)
                }
            }
            navController
        }
    }
}
