/*
 * Posted as one object with a kind. run casts the held activity to the matching type and shows the
 * shared submit_failed message through its showError.
 */
package ui;

import com.zalbenor.android.R;
import com.zalbenor.android.activity.GoogleBillingResultSubmitActivity;
import com.zalbenor.android.activity.PaymentResultSubmitActivity;

/**
 * A failed submit, shown on the UI thread: kind 5 the purchase submit's, kind 6 the payment
 * result submit's.
 */
public final class SubmitFailedRunnable implements Runnable {
    public final int kind;
    public final Object activity;

    public SubmitFailedRunnable(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only kind 5 is tested. Every other kind takes the payment branch, so its activity must
        // be a PaymentResultSubmitActivity or the cast throws.
        if (kind == 5) {
            GoogleBillingResultSubmitActivity billing = (GoogleBillingResultSubmitActivity) activity;
            billing.showError(billing.getString(R.string.submit_failed));
        } else {
            PaymentResultSubmitActivity payment = (PaymentResultSubmitActivity) activity;
            payment.showError(payment.getString(R.string.submit_failed));
        }
    }
}
