package swipe;

import android.view.View;
import android.view.ViewParent;

import behavior.SwipeSettleTask;

import com.google.android.material.behavior.SwipeDismissBehavior;

import compat.ViewSupport;

import drag.DragCallback;

import java.util.WeakHashMap;

/**
 * Drags a view horizontally, fades it with distance, and on release settles it either off to one
 * side or back to where the drag began.
 */
public final class SwipeDismissCallback extends DragCallback {
    public int activePointerId;
    public final SwipeDismissBehavior behavior;
    public int originalCapturedViewLeft;

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
        // -1 means no pointer is held, so tryCapture accepts any pointer until a capture records
        // one.
        this.activePointerId = -1;
    }

    @Override
    public final int getHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        this.originalCapturedViewLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior swipeDismissBehavior = this.behavior;
            // behavior.c is true only while requestDisallowInterceptTouchEvent runs.
            swipeDismissBehavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            swipeDismissBehavior.c = false;
        }
    }

    @Override
    public final void onDragStateChanged(int state) {
    }

    @Override
    public final void onPositionChanged(View view, int left, int top) {
        float width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        float fadeStart = swipeDismissBehavior.e * width;
        float fadeEnd = swipeDismissBehavior.f * view.getWidth();
        int distance = Math.abs(left - this.originalCapturedViewLeft);
        float distanceF = distance;
        // Alpha is 1 up to fadeStart, 0 from fadeEnd on, and linear between. Example: width 200, e
        // 0.1 and f 0.6 give 20 and 120, so a distance of 70 gives alpha 0.5. The middle branch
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
    public final void onReleased(View view, float xVelocity, float yVelocity) {
        int targetLeft;
        boolean dismissed = true;
        this.activePointerId = -1;
        int width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        boolean shouldDismiss;
        // On a fling, behavior.d decides: 2 dismisses in either direction, 0 toward the end side,
        // 1 toward the start side, and any other value never dismisses. RTL layout mirrors the
        // sign.
        if (xVelocity != 0.0f) {
            WeakHashMap weakHashMap = ViewSupport.viewMap;
            boolean rtl = view.getLayoutDirection() == 1;
            int direction = swipeDismissBehavior.d;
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
        // The settle task is posted only when a.o accepts the target position.
        if (swipeDismissBehavior.a.o(targetLeft, view.getTop())) {
            SwipeSettleTask settleTask = new SwipeSettleTask(swipeDismissBehavior, view, dismissed);
            WeakHashMap weakHashMap2 = ViewSupport.viewMap;
            view.postOnAnimation(settleTask);
        }
    }

    @Override
    public final int clampHorizontal(View view, int left) {
        int min;
        int max;
        WeakHashMap weakHashMap = ViewSupport.viewMap;
        boolean rtl = view.getLayoutDirection() == 1;
        // Directions 0 and 1 allow a width's travel on one side only, mirrored in RTL; any other
        // value allows it on both sides. Example: start 0, width 300, d 0 in LTR gives [0, 300].
        int direction = this.behavior.d;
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
    public final int clampVertical(View view, int top) {
        // Keeps top fixed, so the drag stays horizontal.
        return view.getTop();
    }

    @Override
    public final boolean tryCapture(View view, int pointerId) {
        int currentPointerId = this.activePointerId;
        // A second pointer cannot take over while one is held; the behavior must also accept the
        // view.
        return (currentPointerId == -1 || currentPointerId == pointerId) && this.behavior.s(view);
    }
}
