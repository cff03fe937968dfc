/*
 * One runnable type serves three result handlers. kind decides how first and second are cast and
 * which activity method receives the result.
 */
package ui;

import android.widget.TextView;

import com.zalbenor.android.R;
import com.zalbenor.android.activity.GoogleBillingResultSubmitActivity;
import com.zalbenor.android.activity.PaymentResultSubmitActivity;
import com.zalbenor.android.activity.UpdateActivity;

import java.io.File;

import kotlin.jvm.internal.Ref;
import okhttp3.Response;

/**
 * A finished background task's result, shown on the UI thread. Kind 2: the purchase submit
 * (first: whether every purchase was taken); kind 3: the payment result submit (first: the
 * response); kind 4: the update download (first: the activity, second: the file to install).
 */
public final class TaskResultRunnable implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public TaskResultRunnable(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            // The flag sits in a Ref.BooleanRef, and element is read only when this runs, so it
            // reflects the last value set before then.
            case 2:
                ((GoogleBillingResultSubmitActivity) second).showResult(((Ref.BooleanRef) first).element);
                return;
            case 3:
                Response response = (Response) first;
                // Closing releases the connection first. isSuccessful only reads the status code,
                // so it still answers after close.
                response.close();
                ((PaymentResultSubmitActivity) second).showResult(response.isSuccessful());
                return;
            // Any kind other than 2 or 3 is treated as the download, so first must be an
            // UpdateActivity and second a File.
            default:
                UpdateActivity activity = (UpdateActivity) first;
                ((TextView) activity.binding.fourth).setText(R.string.update_downloaded);
                activity.installApk((File) second);
        }
    }
}
