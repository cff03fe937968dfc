/*
 * Drives an AutoScrollListener's scroll one animation frame at a time. Each run reads the shared
 * scrolling flag and the Scroller, computes this frame's share, scrolls the list and reposts
 * itself. Clearing scrolling from elsewhere stops the loop at the next frame, and so does reaching
 * the list's end.
 */
package tasks;

import android.view.animation.AnimationUtils;

import app.scroll.AutoScrollListener;
import app.scroll.Scroller;

/**
 * Animation-frame task chosen by kind. Kind 5 scrolls an AutoScrollListener's list by one frame's
 * distance and posts itself again until the scroll ends.
 */
public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ScrollRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        AutoScrollListener listener = (AutoScrollListener) target;
        if (!listener.scrolling) {
            return;
        }
        Scroller scroller = listener.scroller;
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (listener.animationPending) {
            // The first frame of a scroll starts the ramp; delayTime marks the last frame drawn.
            listener.animationPending = false;
            scroller.startTime = now;
            // While lastTime is negative, the stop test below skips the zero-share check, so a
            // first frame with no progress does not end the scroll.
            scroller.lastTime = -1L;
            scroller.delayTime = now;
        }
        float share = scroller.computeScrollDelta(now);
        // The scroll ends when the ramp yields no share after the first delta, or when the list
        // cannot move further.
        if ((scroller.lastTime >= 0 && share <= 0.0f) || !listener.canScrollFurther()) {
            listener.scrolling = false;
            return;
        }
        // Distance is share times deltaY times the milliseconds since the last frame. For example,
        // share 0.5, deltaY 2 and 16 ms give 16 pixels; the int cast truncates toward zero.
        int dy = (int) (share * scroller.deltaY * (now - scroller.delayTime));
        // Resetting delayTime makes the next frame measure only its own elapsed time.
        scroller.delayTime = now;
        listener.listView.scrollListBy(dy);
        listener.listView.postOnAnimation(this);
    }
}
