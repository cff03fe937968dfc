/*
 * Runnable that re-posts itself on each animation frame while the callback's ViewDragHelper still
 * has settling to do. It then calls the behavior's dismiss listener once, if dismiss was set.
 */
package behavior;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import swipe.SwipeDismissCallback;

/**
 * Moves a released view one animation frame towards where it settles, until it gets there; a view
 * that settled off to the side is then reported to the behavior's dismiss listener.
 */
public final class SwipeSettleTask implements Runnable {
    public final SwipeDismissCallback callback;
    public final View view;
    public final boolean dismiss;

    public SwipeSettleTask(SwipeDismissCallback callback, View view, boolean dismiss) {
        this.callback = callback;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        // A null helper counts as settled, so the task goes straight to the end.
        if (callback.viewDragHelper != null && callback.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
            return;
        }
        // The listener is read at the end, not at construction, so the listener in place when
        // settling finishes is the one called.
        SwipeDismissBehavior.OnDismissListener listener = callback.behavior.getListener();
        if (dismiss && listener != null) {
            listener.onDismiss(view);
        }
    }
}
