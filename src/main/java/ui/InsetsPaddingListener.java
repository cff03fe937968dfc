/*
 * Window-insets listener that keeps a view's padding at fixed base values plus the current system
 * bar and display cutout insets. The base values are stored once, so each dispatch recomputes the
 * padding from them instead of adding to what the view already has. Repeated callbacks therefore
 * never pile up. The insets are returned unconsumed, so child views still receive them.
 */
package ui;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import com.zalbenor.android.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener
{
	public final int paddingLeft;
    public final int paddingTop;

	public final int paddingRight;
    public final int paddingBottom;

    /**
     * The start and end values are applied as left and right padding and are not mirrored for
     * right-to-left layouts.
     */
    public InsetsPaddingListener(int startPadding, int topPadding, int endPadding, int bottomPadding)
	{
		paddingLeft = startPadding;
		paddingTop = topPadding;
		paddingRight = endPadding;
		paddingBottom = bottomPadding;
	}
    @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int defaultValue = MainActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(view, "view");

        WindowInsetsCompat current = windowInsets;

        // The combined mask gives, for each side, the larger of the bar and cutout insets.
        Insets systemInsets = current.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");

        int startPadding = this.paddingLeft + systemInsets.left;
        // Example: a base of 16 and a 63 px status bar give a top padding of 79.
        int topPadding = this.paddingTop + systemInsets.top;
        int endPadding = this.paddingRight + systemInsets.right;
        int bottomPadding = this.paddingBottom + systemInsets.bottom;

        view.setPadding(startPadding, topPadding, endPadding, bottomPadding);
		return windowInsets;
	}
}
