/*
 * Accessibility delegate whose behavior depends on kind. Kind 0 makes a NestedScrollView report
 * itself as a ScrollView. Its events carry scroll position and range, its node info offers up and
 * down actions only where movement is possible, and its scroll actions smooth-scroll by one page
 * of padded height. Kind 2 marks the node as not scrollable. Every other kind above 0 drops
 * collection info from the node info. Apart from these changes, non-zero kinds defer to the base
 * delegate.
 */
package app.scroll;

import androidx.core.view.AccessibilityDelegateCompat;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import android.os.Bundle;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final int kind;

    public ScrollViewAccessibilityDelegate(int kind) {
        this.kind = kind;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        switch (kind) {
            case 0:
                super.onInitializeAccessibilityEvent(view, event);
                NestedScrollView scroll = (NestedScrollView) view;
                event.setClassName(ScrollView.class.getName());
                // Scrollable only when the content is taller than the padded viewport.
                event.setScrollable(scrollRange(scroll) > 0);
                event.setScrollX(scroll.getScrollX());
                event.setScrollY(scroll.getScrollY());
                event.setMaxScrollX(scroll.getScrollX());
                event.setMaxScrollY(scrollRange(scroll));
                break;
            default:
                super.onInitializeAccessibilityEvent(view, event);
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        switch (kind) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(view, info);
                NestedScrollView scroll = (NestedScrollView) view;
                info.setClassName(ScrollView.class.getName());
                // A disabled view gets the class name but no scrollable flag or actions.
                if (scroll.isEnabled()) {
                    int scrollRange = scrollRange(scroll);
                    if (scrollRange > 0) {
                        info.setScrollable(true);
                        // Up and backward are offered only below the top, and down and forward
                        // only above the range's end, so at each end only the reachable direction
                        // appears.
                        if (scroll.getScrollY() > 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                        }
                        if (scroll.getScrollY() < scrollRange) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                        }
                    }
                }
                break;
            case 1:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCollectionInfo(null);
                break;
            case 2:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setScrollable(false);
                break;
            default:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCollectionInfo(null);
                break;
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        switch (kind) {
            case 0:
                // If the base delegate handles the action, the method returns true without
                // scrolling itself.
                if (super.performAccessibilityAction(view, action, arguments)) break;
                NestedScrollView scroll = (NestedScrollView) view;
                if (!scroll.isEnabled()) return false;
                int height = scroll.getHeight();
                Rect rect = new Rect();
                // When the view is untransformed, the page height is the height visible on screen,
                // so a partly hidden scroller moves by what is shown.
                if (scroll.getMatrix().isIdentity() && scroll.getGlobalVisibleRect(rect)) {
                    height = rect.height();
                }
                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    case android.R.id.accessibilityActionScrollUp:
                        // Moves up one page minus padding and stops at 0. Height 800, paddings of
                        // 20 and scrollY 500 give max(500 - 760, 0) = 0.
                        int up = Math.max(scroll.getScrollY() - (height - scroll.getPaddingBottom() - scroll.getPaddingTop()), 0);
                        if (up != scroll.getScrollY()) {
                            // 0 - scrollX also scrolls any horizontal offset back to 0.
                            scroll.smoothScrollBy(0 - scroll.getScrollX(), up - scroll.getScrollY());
                            return true;
                        }
                        break;
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    case android.R.id.accessibilityActionScrollDown:
                        // Capped at the scroll range: range 1000, scrollY 500 and a page of 760
                        // give min(1260, 1000) = 1000.
                        int down = Math.min(scroll.getScrollY() + (height - scroll.getPaddingBottom() - scroll.getPaddingTop()), scrollRange(scroll));
                        if (down != scroll.getScrollY()) {
                            scroll.smoothScrollBy(0 - scroll.getScrollX(), down - scroll.getScrollY());
                            return true;
                        }
                        break;
                }
                // Unknown actions, and page moves that would not change the position, report
                // false.
                return false;
            default:
                return super.performAccessibilityAction(view, action, arguments);
        }
        return true;
    }

    /** How far the content scrolls: the child's height with its margins beyond the padded space. */
    static int scrollRange(NestedScrollView scroll) {
        // With no child there is nothing to scroll.
        if (scroll.getChildCount() == 0) {
            return 0;
        }
        View child = scroll.getChildAt(0);
        // The child must use margin layout params, or this cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + params.topMargin + params.bottomMargin;
        // Clamped at 0 so short content reports no range. A 600 px child with no margins in an 800
        // px view with 40 px of padding gives max(0, 600 - 760) = 0.
        return Math.max(0, childSize - (scroll.getHeight() - scroll.getPaddingTop() - scroll.getPaddingBottom()));
    }
}
