/*
 * Checks helper classes from the app's UI layer, each driven directly and compared against what
 * the platform or AndroidX would produce. The view-model factory and the numbered provider lambdas
 * are called with owners from a real MainActivity and its navigation host, so their results can be
 * compared by identity. The swipe, auto-scroll and scroll tests build views in a bare themed
 * AppCompatActivity, idle the main looper for layout, then feed touch events or accessibility
 * actions and advance the looper until animations settle. The tint test compares LayoutHolder's
 * colour lists with AppCompat's own for the same drawables.
 */
package com.zalbenor.android

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.icu.text.DecimalFormatSymbols
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.NestedScrollView
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.diagnostics.DiagnosticsViewModel
import app.home.HomeSupplier
import app.scroll.AutoScrollListener
import app.scroll.ScrollViewAccessibilityDelegate
import app.scroll.ScrollViewSavedState
import app.ui.binding.LayoutHolder
import app.ui.coroutines.ProviderLambda
import com.google.android.material.behavior.SwipeDismissBehavior
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.ui.home.HomeFragment
import compat.ApiCompat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import state.SavedStateProviderLambda
import viewmodel.InitializerViewModelFactory
import viewmodel.MutableCreationExtras
import viewmodel.ViewModelInitializer

/** View-model producers, navigation host helpers and view helpers. */
class UiHelpersTest : AppTestBase() {

    /**
     * The app theme is applied after setup, so views built from this activity's context resolve
     * the app's theme attributes.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setTheme(R.style.Theme_Zalbenor) }

    @Test
    fun viewModelFactoryBuildsOnlyWhatItsInitializersName() {
        // The lifecycle library's SavedStateHandlesVM is loaded by name, since the test cannot
        // name that class directly.
        @Suppress("UNCHECKED_CAST")
        val handles = Class.forName("androidx.lifecycle.SavedStateHandlesVM") as Class<ViewModel>
        // The factory knows a single initializer, for that one class.
        val factory = InitializerViewModelFactory(ViewModelInitializer(handles.kotlin))
        // A request by Java class and one by Kotlin class must both return an instance of exactly
        // that class.
        assertSame(handles, factory.create(handles, MutableCreationExtras(0)).javaClass)
        assertSame(handles, factory.create(handles.kotlin, MutableCreationExtras(0)).javaClass)
        // Any class without an initializer is refused, with its full name in the message.
        val refused = assertThrows(IllegalArgumentException::class.java) { factory.create(DiagnosticsViewModel::class.java, MutableCreationExtras(0)) }
        assertEquals("No initializer set for given class app.diagnostics.DiagnosticsViewModel", refused.message)
        // create without creation extras is not supported.
        assertThrows(UnsupportedOperationException::class.java) { factory.create(handles) }
    }

    @Test
    fun producersHandTheOwnersStoresAndFactories() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home fragment lives in the navigation host's child fragment manager, not the
        // activity's.
        val home = (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment).childFragmentManager.fragments.first() as HomeFragment
        // Index 0 yields the activity's own store and index 2 its default factory, so these
        // producers tie the fragment's view models to the activity.
        assertSame(main.viewModelStore, HomeSupplier(home, 0).invoke())
        assertSame(main.defaultViewModelProviderFactory, HomeSupplier(home, 2).invoke())
        assertNotNull(HomeSupplier(home, 1).invoke())
        main.navController.navigate(R.id.mineFragment)
        waitUntil { main.findViewById<View>(R.id.mine_version) != null }
        val mine = (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment).childFragmentManager.fragments.first()
        // Index 4 around the fragment, wrapped by index 5, must give back the same fragment.
        assertSame(mine, ProviderLambda(5, ProviderLambda(4, mine)).invoke())
        assertNotNull(ProviderLambda(10, main).invoke())

        val nav: NavController = main.navController
        assertNotNull(ProviderLambda(11, nav.currentBackStackEntry).invoke())
        // Indexes 11 to 13 take a back stack entry, the controller and a URI pattern; 13 builds a
        // deep link from the pattern.
        assertSame(nav.navInflater, ProviderLambda(12, nav).invoke())
        assertTrue((ProviderLambda(13, "app://zalbenor/node/{id}").invoke() as androidx.navigation.NavDeepLink).uriPattern!!.startsWith("app://"))
    }

    @Test
    fun navigationHostHelperMakesAControllerForTheHostsGraph() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val xmlHost = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment
        // Index 14 on the host from the layout returns a controller whose graph is nav_main.
        val fromXml = ProviderLambda(14, xmlHost).invoke() as NavController
        assertEquals(R.id.nav_main, fromXml.graph.id)
        // The host saves its graph resource id under this key, which must be nav_main.
        val saved = xmlHost.savedStateRegistry.getSavedStateProvider("android-support-nav:fragment:graphId")!!.saveState()
        assertEquals(R.navigation.nav_main, saved.getInt("android-support-nav:fragment:graphId"))
        assertNotNull(SavedStateProviderLambda(4, fromXml).saveState())

        val activity = activity()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        // A host made in code with the same graph; commitNow attaches it before the lambda asks it
        // for a controller.
        val host = NavHostFragment.create(R.navigation.nav_main)
        activity.supportFragmentManager.beginTransaction().add(container.id, host).commitNow()
        val controller = ProviderLambda(99, host).invoke() as NavController
        // The controller from index 99 has homeFragment as its graph's start destination.
        assertEquals(R.id.homeFragment, controller.graph.startDestination)
    }

    @Test
    fun swipeCallbackFadesClampsAndDismissesPastHalfTheWidth() {
        val activity = activity()
        val parent = FrameLayout(activity)
        val card = View(activity)
        // The card is 200 px wide, which sets both the clamp and the halfway mark used below.
        parent.addView(card, ViewGroup.LayoutParams(200, 100))
        activity.setContentView(parent)
        // Lets layout run so the card has its size and position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        var dismissed: View? = null
        val behavior = SwipeDismissBehavior<View>().apply {
            setListener(object : SwipeDismissBehavior.OnDismissListener {
                override fun onDismiss(view: View) { dismissed = view }
                override fun onDragStateChanged(state: Int) = Unit
            })
        }
        val callback = swipe.SwipeDismissCallback(behavior)
        // The callback uses the helper it holds, so the helper is made for the parent with this
        // callback and assigned before any touch.
        callback.viewDragHelper = ViewDragHelper.create(parent, callback)

        assertTrue(callback.tryCaptureView(card, 0))
        // A drag to 500 px is clamped to the card's width, 200.
        assertEquals(200, callback.clampViewPositionHorizontal(card, 500, 0))
        callback.onViewPositionChanged(card, 50, 0, 50, 0)
        // At 50 px, a quarter of the width, the card must be half transparent.
        assertEquals(0.5f, card.alpha, 0.001f)

        // A drag of 120 px, past half the width, then a release without velocity.
        val helper = callback.viewDragHelper
        helper.processTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 50f, 0))
        for (x in listOf(40f, 80f, 130f)) helper.processTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 50f, 0))
        assertEquals(120, card.left)
        // The up event comes 5 s after the last move, so the velocity tracker reads almost nothing
        // and the release is decided by the 120 px offset alone.
        helper.processTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 130f, 50f, 0))
        // Each round sleeps briefly and advances the main looper 50 ms, giving the settle
        // animation time to finish.
        repeat(60) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        // Past half the width, the card settles at a full width off and the listener receives it.
        assertEquals(200, card.left)
        assertSame(card, dismissed)
    }

    @Test
    fun autoScrollScrollsTheListWhileThePointerStaysNearTheBottom() {
        val activity = activity()
        val list = ListView(activity)
        // A hundred rows in a 400 px high list, so there is room to scroll.
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, (1..100).map { "row $it" })
        activity.setContentView(list, ViewGroup.LayoutParams(400, 400))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Worked example for the first check: the bottom zone is 320 to 400, 395 is 75 px into it,
        // (75/80)² = 0.87890625, times 0.4 gives 0.3515625 px/ms.
        val listener = AutoScrollListener(list)
        // Edge zones are a fifth of 400 px: deep in one scrolls at 0.4 px/ms times the squared depth, the floor is 0.315 px/ms.
        assertEquals(0.3515625f, listener.computeVelocity(395f, 400f, 400f, 1), 0.0001f)
        // 5 px is as deep into the top zone, so the speed is the same but negative, scrolling up.
        assertEquals(-0.3515625f, listener.computeVelocity(5f, 400f, 400f, 1), 0.0001f)
        // 79 px is 1 px into the top zone: (1/80)² × 0.4 ≈ 0.0000625, below the floor, so the
        // floor of 0.315 applies, negated.
        assertEquals(-0.315f, listener.computeVelocity(79f, 400f, 400f, 1), 0.0001f)
        // At 200 px the pointer is outside both zones, so there is no scrolling.
        assertEquals(0f, listener.computeVelocity(200f, 400f, 400f, 1), 0f)
        // While disabled the listener doesn't consume the touch.
        assertFalse(listener.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 395f, 0)))
        listener.enabled = true
        listener.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 395f, 0))
        listener.onTouch(list, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200f, 396f, 0))
        // A move inside the bottom zone must start scrolling.
        assertTrue(listener.scrolling)
        // Forty rounds of a short sleep and 16 ms of looper time, about one frame each, let the
        // scroll run.
        repeat(40) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        assertTrue(list.firstVisiblePosition > 0)
        listener.onTouch(list, MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 200f, 396f, 0))
        // The release must leave the scroller's last time at zero or above.
        assertTrue(listener.scroller.lastTime >= 0)
    }

    @Test
    fun scrollViewAccessibilityOffersScrollingAndSavedStateKeepsThePosition() {
        val activity = activity()
        val scroll = NestedScrollView(activity)
        // A 2000 px child in a 400 px view, so only forward scrolling is possible at the top.
        scroll.addView(View(activity).apply { minimumHeight = 2000 }, ViewGroup.LayoutParams(100, 2000))
        activity.setContentView(scroll, ViewGroup.LayoutParams(100, 400))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val info = AccessibilityNodeInfoCompat.obtain()
        ScrollViewAccessibilityDelegate(0).onInitializeAccessibilityNodeInfo(scroll, info)
        assertTrue(info.isScrollable)
        assertTrue(info.actionList.contains(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD))
        assertFalse(info.actionList.contains(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD))
        // The padding leaves 400 − 20 − 30 = 350 px visible, the step each action must scroll: 0
        // to 350, then 700, then back to 350.
        scroll.setPadding(0, 20, 0, 30)
        for ((action, expected) in listOf(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD to 350, AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD to 700, AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD to 350)) {
            assertTrue(ScrollViewAccessibilityDelegate(0).performAccessibilityAction(scroll, action, Bundle()))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            scroll.computeScroll() // the frame that ends a smooth scroll
            assertEquals(expected, scroll.scrollY)
        }
        val flat = AccessibilityNodeInfoCompat.obtain().apply { isScrollable = true }
        ScrollViewAccessibilityDelegate(2).onInitializeAccessibilityNodeInfo(scroll, flat)
        // With argument 2 the delegate reports the view as not scrollable, clearing the flag set
        // beforehand.
        assertFalse(flat.isScrollable)

        // Round trip through a Parcel; setDataPosition(0) rewinds it so CREATOR reads from the
        // start.
        val state = ScrollViewSavedState(View.BaseSavedState.EMPTY_STATE).apply { scrollPosition = 321 }
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(321, ScrollViewSavedState.CREATOR.createFromParcel(parcel).scrollPosition)
    }

    @Test
    fun tintHelpersPickTheListForEachDrawable() {
        val context = activity()
        // The instance made with 6 answers tint-list lookups by drawable id.
        val tints = LayoutHolder(6)
        // Pins the generated id to a fixed literal, so a change in resource numbering fails here
        // before the lookups below.
        assertEquals(2131165244, R.drawable.abc_edit_text_material)
        assertEquals(
            AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext).defaultColor,
            tints.getTintList(context, R.drawable.abc_edit_text_material)!!.defaultColor,
        )
        assertEquals(
            AppCompatResources.getColorStateList(context, R.color.abc_tint_default).defaultColor,
            tints.getTintList(context, R.drawable.abc_tab_indicator_material)!!.defaultColor,
        )
        // The back arrow gets no tint list.
        assertEquals(null, tints.getTintList(context, R.drawable.abc_ic_ab_back_material))
        // Getting the manager installs AppCompat's tint hooks on ResourceManagerInternal, so the
        // reflective lookup below returns AppCompat's own switch-thumb list.
        AppCompatDrawableManager.get()
        val appCompatThumb = ReflectionHelpers.callInstanceMethod<ColorStateList>(ResourceManagerInternal.get(), "getTintList",
            ClassParameter.from(Context::class.java, context), ClassParameter.from(Int::class.javaPrimitiveType, R.drawable.abc_switch_thumb_material))
        val thumb = tints.getTintList(context, R.drawable.abc_switch_thumb_material)!!
        val checked = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        for (state in listOf(intArrayOf(), checked, intArrayOf(android.R.attr.state_enabled))) {
            // The fallback colours differ (1 and 2), so the two lists can only be equal for a
            // state where both resolve a real colour.
            assertEquals(appCompatThumb.getColorForState(state, 1), thumb.getColorForState(state, 2))
        }
        val button = LayoutHolder.createButtonColorStateList(context, 0xFF112233.toInt())
        // The button list's default colour is the colour passed in.
        assertEquals(0xFF112233.toInt(), button.defaultColor)
        assertTrue(LayoutHolder.arrayContains(intArrayOf(1, 2, 3), 3))

        val drawable = ColorDrawable(0)
        // The mode passed is null, yet a filter is still set; the default mode is checked at the
        // end.
        LayoutHolder.applyColorFilter(drawable, 0xFF00FF00.toInt(), null)
        assertNotNull(drawable.colorFilter)
        val stars = LayoutHolder.getRatingBarDrawable(ResourceManagerInternal.get(), context, com.google.android.material.R.dimen.mtrl_btn_icon_padding)
        // The rating bar drawable has three layers, and the top one carries the progress id.
        assertEquals(3, stars.numberOfLayers)
        assertEquals(android.R.id.progress, stars.getId(2))

        // One digit string for each decimal digit, 0 to 9.
        assertEquals(10, ApiCompat.getDigitStrings(DecimalFormatSymbols.getInstance()).size)
        assertEquals(PorterDuff.Mode.SRC_IN, tint.TintFilters.DEFAULT_MODE)
    }
}
