/*
 * Exercises launching, signing in, registering and session loss end to end against the test
 * server, mostly through real LoginActivity and SplashActivity instances. Accounts are made fresh
 * for each test with newAccount, and session state is checked in two places that must stay in
 * step: the xiaoermen_auth preferences and the token held by ApiClient. Work the screens start
 * runs asynchronously, so each check waits on something the screen does once it is finished, such
 * as a button being enabled again, an activity being started or a preference changing. The last
 * two tests drive ApiClient directly to see how a refused token reaches the app and how often its
 * listener fires.
 */
package com.zalbenor.android

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalbenor.android.activity.LoginActivity
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.activity.SplashActivity
import com.zalbenor.android.data.api.ApiClient
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import session.AuthSession

/** Start and route, sign in, register, session expiry. */
class StartAndSignInTest : AppTestBase() {

    /**
     * Read fresh on each access from the same preferences file the app stores its session in.
     */
    private val authPrefs get() = app.getSharedPreferences("xiaoermen_auth", Context.MODE_PRIVATE)

    private fun newAccount(): Pair<String, String> {
        // nanoTime keeps each email unique, since the server keeps accounts between tests.
        val email = "user${System.nanoTime()}@example.org"
        runBlocking { ApiClient.register(email, "secret-pass").getOrThrow() }
        // Clears the client's token so each test starts without a signed-in client.
        ApiClient.authToken = ""
        return email to "secret-pass"
    }

    private fun signInScreen(intent: Intent? = null) =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { waitUntil { it.findViewById<Button>(R.id.btn_login) != null || it.findViewById<Button>(R.id.btn_register) != null } }

    @Test
    fun launcherWithoutSessionOpensSignIn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No token is stored here, so the launcher goes straight to sign in.
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun launcherWithSessionOpensMainAndRenewsATokenAboutToExpire() {
        val (email, password) = newAccount()
        val session = runBlocking { ApiClient.login(email, password).getOrThrow() }
        // An expiry only 30 s away must make the launcher renew the token as well as open the main
        // screen.
        val soon = Instant.now().plusSeconds(30).toString()
        authPrefs.edit().putString("email", email).putString("token", session.token).putString("expires_at", soon).commit()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The renewal finishes after the launcher has already started MainActivity, so the stored
        // expiry is polled until it changes.
        waitUntil { authPrefs.getString("expires_at", null) != soon }
        assertNotEquals(session.token, authPrefs.getString("token", null))
        // The renewed session must carry a new token and an expiry at least ten minutes out.
        assertTrue(Instant.parse(authPrefs.getString("expires_at", null)).isAfter(Instant.now().plusSeconds(600)))
    }

    @Test
    fun signInSavesTheSessionAndOpensMain() {
        val (email, password) = newAccount()
        val login = signInScreen()
        login.findViewById<EditText>(R.id.et_login_email).setText(email)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<Button>(R.id.btn_login).performClick()

        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(authPrefs.getString("token", null)!!.isNotBlank())
        // A successful sign-in must leave the stored token and the client's token equal.
        assertEquals(authPrefs.getString("token", null), ApiClient.authToken)
    }

    @Test
    fun wrongPasswordShowsTheFailureAndStays() {
        val (email, _) = newAccount()
        val login = signInScreen()
        login.findViewById<EditText>(R.id.et_login_email).setText(email)
        login.findViewById<EditText>(R.id.et_password).setText("not-the-password")
        val button = login.findViewById<Button>(R.id.btn_login)
        button.performClick()

        // The button is enabled again only once the failed sign-in is handled.
        waitUntil { button.isEnabled }
        assertEquals("登录失败，请检查邮箱、密码或网络", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        // A failed sign-in stores no token and opens nothing.
        assertNull(authPrefs.getString("token", null))
    }

    @Test
    fun registerFromTheDoRegisterActionOpensMainAndBackReturnsToSignIn() {
        // This action makes the sign-in screen open on its register form.
        val intent = Intent(app, LoginActivity::class.java).setAction("com.fvcorp.LoginActivity.DoRegister")
        val login = signInScreen(intent)
        login.findViewById<EditText>(R.id.et_register_email).setText("new${System.nanoTime()}@example.org")
        login.findViewById<EditText>(R.id.et_password).setText("secret-pass")
        login.findViewById<Button>(R.id.btn_register).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(authPrefs.getString("token", null)!!.isNotBlank())

        // Recreated, as on rotation, it still holds one register screen above sign in.
        val again = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().recreate().get()
        // The recreated screen must still show the register form.
        assertEquals(R.id.registerFragment, again.navController.currentDestination!!.id)
        // Going back from registration must land on the sign-in destination, not leave the screen.
        again.findViewById<TextView>(R.id.tv_back_to_sign_in).performClick()
        waitUntil { again.findViewById<Button>(R.id.btn_login) != null }
        assertEquals(R.id.loginFragment, again.navController.currentDestination!!.id)
    }

    @Test
    fun takenEmailIsRefused() {
        // Registering an email that already has an account must fail with the taken-email toast.
        val (email, _) = newAccount()
        val login = signInScreen(Intent(app, LoginActivity::class.java).setAction("com.fvcorp.LoginActivity.DoRegister"))
        login.findViewById<EditText>(R.id.et_register_email).setText(email)
        login.findViewById<EditText>(R.id.et_password).setText("secret-pass")
        val button = login.findViewById<Button>(R.id.btn_register)
        button.performClick()
        waitUntil { button.isEnabled }
        assertEquals("注册失败：邮箱已存在或网络不可用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedSessionOpensSignInWithTheReason() {
        val (email, password) = newAccount()
        val session = runBlocking { ApiClient.login(email, password).getOrThrow() }
        // Stores the session the way the app does, in the same preferences file read below.
        AuthSession(app).saveSession(email, session)
        // After this the server refuses the saved token, so the next authorized call fails.
        server.revokeSessions()

        assertTrue(runBlocking { ApiClient.fetchNodes() }.isFailure)
        // The refusal is noticed outside any activity, so sign in is started from the application
        // context.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        val started = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("extra.session.invalidated", false))
        assertNull(authPrefs.getString("token", null))
        // Building the sign-in screen from that intent shows the refusal reason as a toast.
        Robolectric.buildActivity(LoginActivity::class.java, started).setup()
        assertEquals("登录已失效：服务器拒绝了当前登录凭据", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unauthorizedCallbackFiresAtMostEveryFiveSeconds() {
        var calls = 0
        // ApiClient holds the listener, so replacing it here counts every unauthorized callback it
        // makes.
        ApiClient.listener = { calls++ }
        ApiClient.authToken = "not-a-session"
        runBlocking {
            assertTrue(ApiClient.fetchNodes().isFailure)
            assertTrue(ApiClient.fetchNodeCredential("jp-tokyo-01").isFailure)
        }
        // Two refused calls in quick succession, well within five seconds, produce one callback.
        assertEquals(1, calls)
    }
}
