/*
 * Owns one process-wide IO scope. refresh loads the saved token through AuthSession.start, then
 * asks the backend for a new session and saves it under the same email.
 */
package session

import android.content.Context
import com.zalbenor.android.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object SessionStore {

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope for later refreshes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Renews the saved session's token in the background, outliving the activity that asks.
     * Without a saved session there is nothing to renew; a refused token ends the session through
     * ApiClient.listener.
     */
    fun refresh(context: Context) {
        val guard = AuthSession(context)
        if (!guard.start()) return
        scope.launch {
            // On failure nothing is saved, and the old token stays in both the preferences and
            // ApiClient.
            ApiClient.refreshSession().onSuccess { guard.saveSession(guard.email, it) }
        }
    }
}
