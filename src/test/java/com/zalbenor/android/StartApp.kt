/*
 * Runs the launcher activity and then builds whichever activity it started, taking the class from
 * the started intent's component name and passing that same intent along. It waits until some
 * visible text appears, since screens fill in after network calls, then walks the view tree for
 * its texts and renders the window's root view into a bitmap written as PNG. Native graphics mode
 * is what gives the drawn bitmap real pixels.
 */
package com.zalbenor.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalbenor.android.activity.SplashActivity
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its host does: Robolectric makes XMApp and the launcher activity from the
 * manifest, with the backend stand-in running, and follows the launcher to the screen it opens.
 * Prints that screen's visible texts and saves a picture of it as target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        // The class is known only by name at run time, so the cast to an Activity class is
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        waitUntil { texts(screen.window.decorView).isNotEmpty() }
        println("Screen: " + screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("  " + it) }

        val root = screen.window.decorView
        // The bitmap matches the laid-out root view's size, and draw fills it through a Canvas.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // PNG is lossless, so the quality of 100 has no effect on the file.
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }

    /**
     * Collects texts depth first in child order; a view that isn't VISIBLE hides its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // A blank text falls back to the hint in brackets, so an empty field still reports what it
        // asks for; a view with neither adds nothing.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
