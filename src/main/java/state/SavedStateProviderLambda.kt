/*
 * Supplies the bundles a navigation host registers for saving. Kind 4 returns the controller's own
 * state. Any other kind stores the host's graph id, which is read through reflection on a private
 * field.
 */
package state

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.SavedStateRegistry

/**
 * The state a navigation host saves: kind 4 its controller's state, kind 5 the id of its graph.
 */
class SavedStateProviderLambda(private val kind: Int, private val source: Any) : SavedStateRegistry.SavedStateProvider {
    override fun saveState(): Bundle = when (kind) {
        // A null controller state becomes an empty bundle, because saveState must return a
        // non-null Bundle.
        4 -> (source as NavController).saveState() ?: Bundle.EMPTY
        else -> Bundle().apply { putInt("android-support-nav:fragment:graphId", (source as NavHostFragment).graphId) }
    }
}

/** The host's graph id, which navigation 2.3.5 keeps in NavHostFragment's private `mGraphId`. */
var NavHostFragment.graphId: Int
    get() = graphIdField.getInt(this)
    set(value) = graphIdField.setInt(this, value)

/**
 * Resolved once, when the file's class is initialised. getDeclaredField throws
 * NoSuchFieldException if the field is absent.
 */
private val graphIdField = NavHostFragment::class.java.getDeclaredField("mGraphId").apply { isAccessible = true }
