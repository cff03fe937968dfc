/*
 * UI-thread callback that ends an unsuccessful update download. Kinds 0 and 2 show the same error
 * toast and kind 1 shows none; every kind then restores the download controls through
 * resetDownloadUi.
 */
package ui;

import android.widget.Toast;

import com.zalbenor.android.activity.UpdateActivity;

public final class UpdateRunnable implements Runnable
{
	public final int kind;
	public final UpdateActivity activity;
	public UpdateRunnable(UpdateActivity activity, int kind)
	{
		this.kind = kind;
		this.activity = activity;
	}
    @Override public void run() {
        int defaultValue;
        switch (kind) {
			case 0:
                defaultValue = UpdateActivity.DEFAULT_VALUE;
                Toast.makeText(activity, 2131952133, 0).show();
                activity.resetDownloadUi();
				break;
			// DownloadTask posts this kind when the response has no body, so the reset happens
			// silently.
			case 1:
                defaultValue = UpdateActivity.DEFAULT_VALUE;
                activity.resetDownloadUi();
				break;
			default:
                defaultValue = UpdateActivity.DEFAULT_VALUE;
                Toast.makeText(activity, 2131952133, 0).show();
                activity.resetDownloadUi();
				break;
		}
	}
}
