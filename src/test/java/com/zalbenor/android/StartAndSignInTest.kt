package com.zalbenor.android

import com.zalbenor.android.activity.LoginActivity
import com.zalbenor.android.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartAndSignInTest : AppTestBase() {

    @Test
    fun launcherWithoutSessionOpensSignIn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
