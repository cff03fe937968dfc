/*
 * Touch listener that auto-scrolls a ListView while a finger rests near its edges. Each DOWN or
 * MOVE turns the touch position into per-axis speeds through computeVelocity and computeEdgeRatio
 * and stores them on the Scroller. If the list can still move that way and no scroll is running,
 * it posts or runs a ScrollRunnable. UP or CANCEL calls updateScroll. Nothing happens until
 * enabled is set to true, because it starts false.
 */
package app.scroll;

import tasks.ScrollRunnable;



import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.WeakHashMap;

public final class AutoScrollListener implements View.OnTouchListener {
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public final int mode;
    /**
     * Set when a scroll starts, and onTouch starts no new one while it is set. updateScroll clears
     * it only when animationPending is also set.
     */
    public boolean scrolling;
    public final ListView host;
    public ScrollRunnable scrollRunnable;
    /**
     * Reset on DOWN. After the first start in a gesture, later starts run at once instead of
     * waiting scrollDelay.
     */
    public boolean scrollStarted;
    public final int scrollDelay;
    public boolean touchActive;
    /**
     * Set when a runnable is posted or run. While it is set, updateScroll only clears scrolling
     * and leaves the scroller alone.
     */
    public boolean animationPending;
    public final ListView listView;
    /**
     * Per-axis settings: index 0 is x and index 1 is y, matching the axis argument of
     * computeVelocity.
     */
    public final float[] relativeEdge;
    public final float[] maxScroll;
    public final float[] acceleration;
    public final float[] minSpeed;
    public final float[] maxSpeed;
    public boolean enabled;
    public final Scroller scroller;
    public final AccelerateInterpolator interpolator;

    public AutoScrollListener(ListView listView) {
        this.interpolator = new AccelerateInterpolator();
        this.relativeEdge = new float[]{0.0f, 0.0f};
        this.maxScroll = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.acceleration = new float[]{0.0f, 0.0f};
        this.minSpeed = new float[]{0.0f, 0.0f};
        this.maxSpeed = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.scroller = new Scroller();
        this.scroller.startTime = Long.MIN_VALUE;
        this.scroller.lastTime = -1L;
        this.scroller.delayTime = 0L;
        this.listView = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        float[] maxSpeeds = this.maxSpeed;
        // A count scaled by density, rounded to an int, then divided by 1000. At density 2.0 the
        // max speed is 3150 / 1000 = 3.15, and the min below is 630 / 1000 = 0.63.
        float maxSpeedValue = (int) ((1575.0f * density) + 0.5f) / 1000.0f;
        maxSpeeds[1] = maxSpeedValue;
        maxSpeeds[0] = maxSpeedValue;
        float[] minSpeeds = this.minSpeed;
        float minSpeedValue = (int) ((315.0f * density) + 0.5f) / 1000.0f;
        minSpeeds[1] = minSpeedValue;
        minSpeeds[0] = minSpeedValue;
        this.mode = 1;
        this.maxScroll[1] = Float.MAX_VALUE;
        this.maxScroll[0] = Float.MAX_VALUE;
        // The edge band is 20% of the view size on each axis. With maxScroll unbounded, a 1000 px
        // tall view gets a 200 px band at the top and at the bottom.
        this.relativeEdge[1] = 0.2f;
        this.relativeEdge[0] = 0.2f;
        this.acceleration[1] = 0.001f;
        this.acceleration[0] = 0.001f;
        this.scrollDelay = tapTimeout;
        this.scroller.accelerationDuration = 500;
        this.scroller.duration = 500;
        this.host = listView;
    }

    /**
     * Bounds f between f2 and f3, testing the upper bound first.
     */
    public static float clamp(float f, float f2, float f3) {
        return f > f3 ? f3 : f < f2 ? f2 : f;
    }

    /**
     * Turns a touch position into a signed speed for one axis. The band is relativeEdge times dim,
     * capped by maxScroll. The ratios for the near edge (pos) and the far edge (dim - pos) are
     * subtracted, passed through the interpolator, scaled by acceleration times viewDim and
     * clamped to the min and max speeds. Example: dim 1000 and pos 950 give a band of 200, a near
     * ratio of 0, a far ratio of 0.75 and an interp of 0.5625 (x squared). The accel is 1, so at
     * density 2 the result is clamped up to 0.63.
     */
    public final float computeVelocity(float pos, float dim, float viewDim, int axis) {
        float maxDelta = clamp(relativeEdge[axis] * dim, 0.0f, maxScroll[axis]);
        float entering = computeEdgeRatio(pos, maxDelta);
        float leaving = computeEdgeRatio(dim - pos, maxDelta);
        float diff = leaving - entering;
        float interp;
        if (diff < 0.0f) {
            // The interpolator works on magnitudes, so a negative difference is mirrored around
            // zero.
            interp = -interpolator.getInterpolation(-diff);
            interp = clamp(interp, -1.0f, 1.0f);
        } else if (diff > 0.0f) {
            interp = interpolator.getInterpolation(diff);
            interp = clamp(interp, -1.0f, 1.0f);
        } else {
            interp = 0.0f;
        }
        if (interp == 0.0f) {
            return 0.0f;
        }
        float accel = acceleration[axis] * viewDim;
        float min = minSpeed[axis];
        float max = maxSpeed[axis];
        if (interp > 0.0f) {
            return clamp(interp * accel, min, max);
        }
        // Negative speeds are clamped on their magnitude, so the minimum speed applies in both
        // directions.
        return -clamp(-interp * accel, min, max);
    }

    /**
     * Inside the band, modes 0 and 1 fall linearly from 1 at the edge to 0 at the inner side: pos
     * 50 with a band of 200 gives 0.75. A negative position gives 1 only in mode 1 while
     * scrolling. Mode 2 returns a value only for negative positions, growing with distance past
     * the edge.
     */
    public final float computeEdgeRatio(float pos, float maxDelta) {
        // A zero band means there is no edge zone, and this check also avoids dividing by zero.
        if (maxDelta == 0.0f) {
            return 0.0f;
        }
        switch (mode) {
            case 0:
            case 1:
                if (pos < maxDelta) {
                    if (pos >= 0.0f) {
                        return 1.0f - (pos / maxDelta);
                    }
                    if (scrolling && mode == 1) {
                        return 1.0f;
                    }
                }
                break;
            case 2:
                if (pos < 0.0f) {
                    return pos / (-maxDelta);
                }
                break;
        }
        return 0.0f;
    }

    /**
     * Otherwise stores the time since startTime, clamped to 0 through duration, on the scroller.
     * It then recomputes the scroller's velocity from the current time before recording that time
     * as lastTime.
     */
    public final void updateScroll() {
        if (animationPending) {
            scrolling = false;
            return;
        }
        Scroller scroller = this.scroller;
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        int elapsed = (int) (currentTime - scroller.startTime);
        if (elapsed > scroller.duration) {
            elapsed = scroller.duration;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scroller.elapsed = elapsed;
        scroller.currentVelocity = scroller.computeScrollDelta(currentTime);
        scroller.lastTime = currentTime;
    }

    /**
     * Checks only the vertical direction. dy / |dy| gives 1 or -1; 0 / 0 is NaN, which casts to 0,
     * so no vertical speed returns false, and so does an empty list. Down needs items past the
     * last visible one, or a last child whose bottom is below the list's height. Up needs a first
     * position above 0 or a first child cut off at the top.
     */
    public final boolean canScrollFurther() {
        float dy = scroller.deltaY;
        int dir = (int) (dy / Math.abs(dy));
        Math.abs(scroller.deltaX);
        if (dir != 0) {
            int count = host.getCount();
            if (count != 0) {
                int first = host.getFirstVisiblePosition();
                int last = first + host.getChildCount();
                if (dir > 0) {
                    if (last >= count && host.getChildAt(last - first - 1).getBottom() <= host.getHeight()) {
                        return false;
                    }
                    return true;
                }
                if (dir < 0) return first > 0 || host.getChildAt(0).getTop() < 0;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Every path returns false, so the list still handles the touch itself.
        if (!enabled) return false;
        int action = event.getActionMasked();
        // DOWN resets scrollStarted, then falls through to the same handling as MOVE.
        if (action == MotionEvent.ACTION_DOWN) {
            touchActive = true;
            scrollStarted = false;
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Other actions are ignored; UP and CANCEL update the scroller.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return false;
            updateScroll();
            return false;
        }
        float px = event.getX();
        float vx = v.getWidth();
        // The position is measured against the touched view, while the speed is scaled by the
        // list's size.
        float sx = computeVelocity(px, vx, listView.getWidth(), 0);
        float py = event.getY();
        float vy = v.getHeight();
        float sy = computeVelocity(py, vy, listView.getHeight(), 1);
        Scroller s = scroller;
        s.deltaX = sx;
        s.deltaY = sy;
        if (!scrolling && canScrollFurther()) {
            if (scrollRunnable == null) scrollRunnable = new ScrollRunnable(5, this);
            scrolling = true;
            animationPending = true;
            // The first start in a gesture waits scrollDelay, the tap timeout; later starts run
            // the runnable at once.
            if (!scrollStarted && scrollDelay > 0) {
                listView.postOnAnimationDelayed(scrollRunnable, scrollDelay);
            } else {
                scrollRunnable.run();
            }
            scrollStarted = true;
        }
        return false;
    }
}
