/*
 * Static pass-through wrappers that forward one platform call each on DecimalFormatSymbols, Icon,
 * DisplayCutout, ViewConfiguration and TextView, and return the platform result unchanged. No
 * method keeps state or checks its argument. The four Icon accessors take Object and cast it
 * first, so callers may hold icons as plain objects but must pass a real Icon.
 */
package compat;

import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;


public abstract class ApiCompat {
    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }

    /**
     * The cast throws ClassCastException for any non-Icon; a null argument gets past the cast and
     * then fails on the call.
     */
    public static int getResId2(Object icon) {
        return ((Icon)icon).getResId();
    }

    public static String getResPackage2(Object icon) {
        return ((Icon)icon).getResPackage();
    }

    public static int getSafeInsetBottom(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    public static int getScaledHoverSlop(ViewConfiguration configuration) {
        return configuration.getScaledHoverSlop();
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView textView) {
        return textView.getTextMetricsParams();
    }

    public static int getType2(Object icon) {
        return ((Icon)icon).getType();
    }

    public static Uri getUri2(Object icon) {
        return ((Icon)icon).getUri();
    }

    /**
     * The height is passed straight to the TextView, which treats it as pixels.
     */
    public static void setFirstBaselineToTopHeight(TextView view, int height) {
        view.setFirstBaselineToTopHeight(height);
    }

    public static boolean shouldShowMenuShortcutsWhenKeyboardPresent(ViewConfiguration configuration) {
        return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
