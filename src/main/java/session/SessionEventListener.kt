/*
 * Invoked as a no-argument function. It clears the saved session at once on the calling thread. It
 * then posts, to the main looper, the start of a fresh sign-in task that carries a flag and the
 * reason text.
 */
package session

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zalbenor.android.R
import com.zalbenor.android.XMApp
import com.zalbenor.android.activity.LoginActivity

/**
 * ApiClient.listener: kind 0 ends a session the backend refused (HTTP 401) and opens sign-in with
 * the reason.
 */
class SessionEventListener(private val kind: Int) : () -> Unit {
    override fun invoke() {
        val app = XMApp.instance
        AuthSession(app).clear()
        // Posting makes the activity start on the main thread even when the listener runs on a
        // network thread. The application context needs NEW_TASK, and CLEAR_TASK removes every
        // existing screen.
        Handler(Looper.getMainLooper()).post {
            app.startActivity(
                Intent(app, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("extra.session.invalidated", true)
                    .putExtra("extra.session.invalidated.reason", app.getString(R.string.session_reason_unauthorized)),
            )
        }
    }
}
