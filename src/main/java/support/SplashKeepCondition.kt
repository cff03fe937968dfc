/*
 * Always returns false, so the splash screen is dismissed as soon as the first frame is drawn,
 * whatever the kind.
 */
package support

import androidx.core.splashscreen.SplashScreen

/**
 * Whether the splash screen stays up. Kind 1, the launcher's, routes and finishes at once, so it
 * never holds the splash screen.
 */
class SplashKeepCondition(private val kind: Int) : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = false
}
