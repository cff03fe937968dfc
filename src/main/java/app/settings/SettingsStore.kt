/*
 * A StateFlow that hands every flow call to its source and may also carry a SharedPreferences. The
 * context constructor opens the private prefs file and pairs it with a private flow that stays
 * null. The kind-and-flow constructor wraps the given flow and has no prefs.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * One class for two roles that the view models name alike: made with a context it holds the
 * app's settings, in prefs "xiaoermen_prefs" (the file SPContentProvider serves); made with kind
 * 1 and a flow it shows that flow read-only to observers.
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class SettingsStore private constructor(
    @JvmField val prefs: SharedPreferences?,
    source: StateFlow<Any?>,
) : StateFlow<Any?> by source {

    constructor(context: Context) :
        this(context.getSharedPreferences("xiaoermen_prefs", Context.MODE_PRIVATE), MutableStateFlow(null))

    /**
     * Callers keep the mutable flow, while this object exposes it only as a read-only StateFlow.
     */
    constructor(kind: Int, flow: MutableStateFlow<*>) : this(null, flow)

    /** The settings, for a store made with a context. */
    val preferences: SharedPreferences
        get() = checkNotNull(prefs) { "a flow view holds no settings" }
}
