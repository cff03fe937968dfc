/*
 * Wraps the private xiaoermen_auth preferences. saveSession writes the email, token and expiry and
 * hands the token to ApiClient. start loads a saved token into ApiClient. clear wipes both. When
 * built for an activity, enable installs its splash screen, and setKeepCondition then applies to
 * that splash screen.
 */
package session

import android.app.Activity
import android.content.Context
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.vpn.model.SessionResponse

/**
 * The signed-in session kept in prefs "xiaoermen_auth", and, made for an activity, that activity's
 * splash screen.
 */
open class AuthSession(private val context: Context) {

    /**
     * lazy defers opening the preferences until the first read or write.
     */
    private val prefs by lazy { context.getSharedPreferences("xiaoermen_auth", Context.MODE_PRIVATE) }

    private var splashScreen: SplashScreen? = null

    val email: String
        get() = prefs.getString("email", null).orEmpty()

    /**
     * Tells whether a session is saved, and makes its token the one ApiClient sends.
     */
    fun start(): Boolean {
        val token = prefs.getString("token", null)
        // Null, empty or whitespace-only tokens count as no session, and ApiClient's current token
        // is left unchanged.
        if (token.isNullOrBlank()) return false
        ApiClient.authToken = token
        return true
    }

    fun saveSession(email: String, session: SessionResponse) {
        prefs.edit()
            .putString("email", email)
            .putString("token", session.token)
            .putString("expires_at", session.expiresAt)
            .apply()
        ApiClient.authToken = session.token
    }

    fun clear() {
        prefs.edit().clear().apply()
        // ApiClient's token is reset to an empty string, not null.
        ApiClient.authToken = ""
    }

    /** Installs the splash screen; the activity must not have called super.onCreate yet. */
    fun enable() {
        // The cast fails with ClassCastException when this object was built from a context that is
        // not an Activity.
        splashScreen = (context as Activity).installSplashScreen()
    }

    fun setKeepCondition(condition: SplashScreen.KeepOnScreenCondition) {
        // Before enable has run, splashScreen is null and the condition is dropped without effect.
        splashScreen?.setKeepOnScreenCondition(condition)
    }
}
