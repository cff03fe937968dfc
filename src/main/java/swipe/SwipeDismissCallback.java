package swipe;

import android.view.View;
import android.view.ViewParent;

import behavior.SwipeSettleTask;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.customview.widget.ViewDragHelper;

import java.util.WeakHashMap;

/**
 * Drags a view horizontally, fades it with distance, and on release settles it either off to one
 * side or back to where the drag began.
 */
public final class SwipeDismissCallback extends ViewDragHelper.Callback {
    public int activePointerId;
    public final SwipeDismissBehavior behavior;
    // The behavior keeps its own settings and drag helper to itself, so the callback holds the
    // ones it works with, starting from the behavior's defaults.
    public int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
    public float alphaStartSwipeDistance = 0.0f;
    public float alphaEndSwipeDistance = 0.5f;
    public ViewDragHelper viewDragHelper;
    public int originalCapturedViewLeft;

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
        // -1 means no pointer is held, so tryCapture accepts any pointer until a capture records
        // one.
        this.activePointerId = -1;
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        this.originalCapturedViewLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        float width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        float fadeStart = alphaStartSwipeDistance * width;
        float fadeEnd = alphaEndSwipeDistance * view.getWidth();
        int distance = Math.abs(left - this.originalCapturedViewLeft);
        float distanceF = distance;
        // Alpha is 1 up to fadeStart, 0 from fadeEnd on, and linear between. Example: width 200,
        // start 0.1 and end 0.6 give 20 and 120, so a distance of 70 gives alpha 0.5. The middle branch
        // runs only when fadeStart < distance < fadeEnd, so its divisor is positive.
        if (distanceF <= fadeStart) {
            view.setAlpha(1.0f);
        } else if (distanceF >= fadeEnd) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distanceF - fadeStart) / (fadeEnd - fadeStart))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        int targetLeft;
        boolean dismissed = true;
        this.activePointerId = -1;
        int width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        boolean shouldDismiss;
        // On a fling, swipeDirection decides: 2 dismisses in either direction, 0 toward the end side,
        // 1 toward the start side, and any other value never dismisses. RTL layout mirrors the
        // sign.
        if (xVelocity != 0.0f) {
            boolean rtl = view.getLayoutDirection() == 1;
            int direction = swipeDirection;
            if (direction == 2) {
                shouldDismiss = true;
            } else if (direction == 0) {
                shouldDismiss = rtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (direction == 1) {
                shouldDismiss = rtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                shouldDismiss = false;
            }
        } else {
            int offset = view.getLeft() - this.originalCapturedViewLeft;
            // Without velocity, the view has to travel half its width, rounded. Example: width 201
            // gives a threshold of 101.
            int threshold = Math.round(view.getWidth() * 0.5f);
            shouldDismiss = Math.abs(offset) >= threshold;
        }
        if (!shouldDismiss) {
            targetLeft = this.originalCapturedViewLeft;
            dismissed = false;
        } else if (xVelocity < 0.0f) {
            targetLeft = this.originalCapturedViewLeft - width;
        } else if (view.getLeft() >= this.originalCapturedViewLeft) {
            targetLeft = this.originalCapturedViewLeft + width;
        } else {
            targetLeft = this.originalCapturedViewLeft - width;
        }
        // The settle task is posted only when the drag helper accepts the target position.
        if (viewDragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
            SwipeSettleTask settleTask = new SwipeSettleTask(this, view, dismissed);
            view.postOnAnimation(settleTask);
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        int min;
        int max;
        boolean rtl = view.getLayoutDirection() == 1;
        // Directions 0 and 1 allow a width's travel on one side only, mirrored in RTL; any other
        // value allows it on both sides. Example: start 0, width 300, direction 0 in LTR gives [0, 300].
        int direction = swipeDirection;
        if (direction == 0) {
            if (rtl) {
                min = this.originalCapturedViewLeft - view.getWidth();
                max = this.originalCapturedViewLeft;
            } else {
                min = this.originalCapturedViewLeft;
                max = view.getWidth() + min;
            }
        } else if (direction != 1) {
            min = this.originalCapturedViewLeft - view.getWidth();
            max = view.getWidth() + this.originalCapturedViewLeft;
        } else if (rtl) {
            min = this.originalCapturedViewLeft;
            max = view.getWidth() + min;
        } else {
            min = this.originalCapturedViewLeft - view.getWidth();
            max = this.originalCapturedViewLeft;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Keeps top fixed, so the drag stays horizontal.
        return view.getTop();
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int currentPointerId = this.activePointerId;
        // A second pointer cannot take over while one is held; the behavior must also accept the
        // view.
        return (currentPointerId == -1 || currentPointerId == pointerId) && this.behavior.canSwipeDismissView(view);
    }
}
