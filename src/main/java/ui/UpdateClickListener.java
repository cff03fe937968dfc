/*
 * Click handler for the update screen: kind 0 starts the update download and any other kind closes
 * the activity. A download reads its URL from the launching intent, sets the activity's
 * downloading flag, disables two views, and runs DownloadTask on a new thread. The task writes
 * update.apk into the app's external downloads directory, or into the cache directory when that is
 * unavailable. While the flag is set, further clicks on the download control do nothing.
 */
package ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbenor.android.activity.UpdateActivity;

import java.io.File;

import app.ui.binding.LayoutHolder;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateClickListener implements View.OnClickListener
{
	public final int kind;
    public final UpdateActivity activity;
	public UpdateClickListener(UpdateActivity activity, int kind)
	{
		this.kind = kind;
		this.activity = activity;
	}

    @Override
    public final void onClick(View view) {
        UpdateActivity activity = this.activity;
        switch (kind) {
            default:
                int defaultValue = UpdateActivity.DEFAULT_VALUE;
                activity.finish();
                break;
            case 0:
                if (!activity.downloading) {
                    Intent intent = activity.getIntent();
                    String downloadUrl = intent != null ? intent.getStringExtra("downloadUrl") : null;

                    // Without a URL there is nothing to fetch, so the user gets a short toast and
                    // the screen closes.
                    if (downloadUrl == null) {
                        Toast.makeText(activity, 2131952131, 0).show();
                        activity.finish();
                        return;
                    }

                    // The flag is set before the thread starts, so a quick second click is
                    // ignored.
                    activity.downloading = true;
                    // Each access to the binding throws if the activity has not assigned it yet.
                    LayoutHolder binding = activity.binding;
                    if (binding != null) {
                        ((TextView) binding.third).setEnabled(false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    binding = activity.binding;
                    if (binding != null) {
                        ((TextView) binding.second).setEnabled(false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    // getExternalFilesDir returns null when shared storage is not available, hence
                    // the cache fallback.
                    File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    File filesDir = externalFilesDir == null ? activity.getCacheDir() : externalFilesDir;
                    // The name is fixed, so each download overwrites the previous file.
                    File outFile = new File(filesDir, "update.apk");
                    // The method reference wraps invoke as a Runnable and drops its Unit result.
                    new Thread(new DownloadTask(downloadUrl, activity, outFile)::invoke).start();
                }
        }
    }
}
