/*
 * Exposes AppCompat's colour filter lookup as a static method and names the default tint mode.
 */
package tint;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.appcompat.widget.ResourceManagerInternal;

/** Colour filters for tints, cached by AppCompat; SRC_IN is the mode a tint takes by default. */
public final class TintFilters {
    /**
     * SRC_IN paints the tint colour only where the drawable is opaque, so the shape is kept.
     */
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    private TintFilters() {
    }

    public static PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        return ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
    }
}
