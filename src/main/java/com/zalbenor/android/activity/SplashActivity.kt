/*
 * Entry screen that picks the first real screen and asks for a token refresh when one is due.
 * onCreate may set up the Android 12 splash handling, and then initSplash runs the framework
 * onCreate and routes at once. It opens MainActivity when AuthSession.start() returns true and
 * LoginActivity otherwise, finishing itself either way; onNewIntent repeats this routing. After
 * routing, onCreate calls SessionStore.refresh when the stored expiry is missing, unreadable or
 * less than a minute away.
 */
package com.zalbenor.android.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import display.EdgeToEdgeHelper
import session.AuthSession
import session.SessionStore
import support.SplashKeepCondition
import java.security.KeyStore
import java.time.Instant

class SplashActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        routeToStart()
    }

    /**
     * Always finishes after starting the next screen, so the splash never stays in the back stack.
     */
    fun routeToStart() {
        val guard = AuthSession(this)
        if (guard.start()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 31) {
            val edgeToEdgeHelper = if (Build.VERSION.SDK_INT >= 31) {
                EdgeToEdgeHelper(this)
            } else {
                AuthSession(this)
            }
            edgeToEdgeHelper.enable()

            // Splash keep-on-screen condition
            edgeToEdgeHelper.setKeepCondition(SplashKeepCondition(1))
        }

        initSplash(savedInstanceState)

        // Refresh the token when it is missing or expires within a minute
        val sessionStore = SessionStore
        val tokenPrefs = getSharedPreferences("xiaoermen_auth", 0)
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // A missing, blank or unparsable expires_at becomes null; Instant.parse expects ISO-8601
        // instant text ending in Z.
        val expiresAt: Long? = tokenPrefs.getString("expires_at", null).let {
            if (it == null || it.isBlank()) null
            else {
                try {
                    Instant.parse(it).toEpochMilli()
                } catch (e: Throwable) {
                    null as Long?
                }
            }
        }
        // Example: an expiry 30 seconds away is below now plus 60000 ms, so a refresh is asked
        // for; an expiry two minutes away is not, and a null expiry always is.
        val needRefresh = if (expiresAt != null) {
            expiresAt <= System.currentTimeMillis() + 60_000
        } else {
            true
        }
        if (needRefresh) {
            sessionStore.refresh(this.applicationContext)
        }

    }

    /**
     * This is the only place super.onCreate is reached, so onCreate must call it on every path.
     */
    fun initSplash(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getIntent()
        routeToStart()
    }
}
