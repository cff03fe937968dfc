/*
 * Carries one percent value fixed when the task is posted. When run on the UI thread, it sets that
 * value on the binding's progress bar and formats it into the downloading string.
 */
package ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbenor.android.R;
import com.zalbenor.android.activity.UpdateActivity;

/** Kind 1: the update download's progress in percent, on the progress bar and the status line. */
public final class DownloadProgressRunnable implements Runnable {
    public final int percent;
    public final int kind;
    public final UpdateActivity activity;

    /**
     * percent is copied at construction, so each posted task shows the progress from the moment it
     * was created.
     */
    public DownloadProgressRunnable(int percent, int kind, UpdateActivity activity) {
        this.percent = percent;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ProgressBar) activity.binding.sixth).setProgress(percent);
        ((TextView) activity.binding.fourth).setText(activity.getString(R.string.update_downloading, percent));
    }
}
