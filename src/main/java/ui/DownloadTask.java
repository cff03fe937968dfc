/*
 * Background job, run as a Function0, whose kind picks one of two blocking jobs. One job parses a
 * JSON array and hands each object, with the purchase token, to the billing activity, then reports
 * whether every hand-off succeeded. The other fetches a URL with OkHttp and streams it into a
 * file, posting percent progress and the outcome. Every result reaches the activity through
 * runOnUiThread. Because invoke waits on network and file I/O, callers start it on its own thread,
 * as UpdateClickListener does.
 */
package ui;


import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.Unit;


import okhttp3.Request;

import com.zalbenor.android.activity.GoogleBillingResultSubmitActivity;
import com.zalbenor.android.activity.UpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

// kind 0 submits billing results, kind 1 downloads an update file
public final class DownloadTask implements Function0<Unit>
{
	public final int kind;
	/**
	 * What these hold depends on the constructor: kind 0 stores the activity in target and the
	 * token in extra, while kind 1 stores the File in target and the activity in extra. The casts
	 * in invoke rely on this.
	 */
	public final Object target, extra;
	public final String source;

	public DownloadTask(String json, GoogleBillingResultSubmitActivity activity, String purchaseToken)
	{
		kind = 0;
		source = json;
		target = activity;
		extra = purchaseToken;
	}

	public DownloadTask(String url, UpdateActivity activity, File targetFile)
	{
		kind = 1;
		source = url;
		extra = activity;
		target = targetFile;
	}
    @Override public final Unit invoke() {
		Unit result = Unit.INSTANCE;
		Object target = this.target;
		Object extra = this.extra;
		String source = this.source;
		// Any kind other than 0 takes the download path.
		switch(kind) {
			case 0:
                GoogleBillingResultSubmitActivity billingActivity;
				
                billingActivity = (GoogleBillingResultSubmitActivity) target;

                String token;
				
                token = (String) extra;

                int billingDefault = GoogleBillingResultSubmitActivity.DEFAULT_VALUE;
				
                try
				{
                    JSONArray array = new JSONArray(source);
					
                    // The flag starts true and only failures clear it, so an empty array reports
                    // full success.
                    Ref.BooleanRef allSubmitted = new Ref.BooleanRef();
					allSubmitted.element = true;
                    int length = array.length();
					int index = 0;
					while(index < length)
					{
                        // optJSONObject gives null for entries that are not objects; these are
                        // skipped and do not count as failures.
                        JSONObject obj = array.optJSONObject(index);
                        if (obj != null && !billingActivity.notifyGooglePlayBilling(token, obj))
						{
							allSubmitted.element = false;
						}
						
						index += 1;
					}
					
					billingActivity.runOnUiThread(new TaskResultRunnable(allSubmitted, 2, billingActivity));
				}
				catch (Exception e)
				{
					// Malformed JSON and any exception thrown by notifyGooglePlayBilling both end
					// here.
					billingActivity.runOnUiThread(new SubmitFailedRunnable(5, billingActivity));
				}
				break;
			default:
                UpdateActivity updateActivity;
                updateActivity = (UpdateActivity) extra;

                File file;
                file = (File) target;

                int updateDefault;
                updateDefault = UpdateActivity.DEFAULT_VALUE;

                try
				{
					OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
					TimeUnit timeUnit = TimeUnit.SECONDS;
					// Connecting may take up to 30 seconds and each read up to 60 before the call
					// throws into the catch below.
					clientBuilder.connectTimeout(30L, timeUnit);
					clientBuilder.readTimeout(60L, timeUnit);
					OkHttpClient client = clientBuilder.build();

                    Request.Builder requestBuilder = new Request.Builder();
					requestBuilder.url(source);

                    Request request = requestBuilder.build();
					
                    Response response = client.newCall(request).execute();
					// A non-2xx status gets a toast and a UI reset from UpdateRunnable kind 0, and
					// nothing is written.
					if (!response.isSuccessful())
					{
						updateActivity.runOnUiThread(new UpdateRunnable(updateActivity, 0));
						return result;
					}

                    ResponseBody body = response.body();
					// A missing body resets the UI without a toast.
					if (body == null)
					{
						updateActivity.runOnUiThread(new UpdateRunnable(updateActivity, 1));
						return result;
					}

					// A length of -1 means the size is unknown; the loop then copies the data but
					// posts no progress.
					long contentLength = body.contentLength();
                    InputStream input = body.byteStream();
					FileOutputStream output = new FileOutputStream(file);
					long total = 0L;
                    byte[] buffer = new byte[8192];
					
					// Both streams are closed when the copy ends, also when a read or write fails.
					try
					{
					while(true)
					{
						int read = input.read(buffer);
						if (read == -1)
							break;

						// The running total is a long, so files over 2 GB do not overflow it.
						total += (long)read;
						output.write(buffer, 0, read);
						if (contentLength > 0L)
						{
							// The code multiplies before it divides to keep integer precision:
							// 4096 of 16384 bytes gives 409600 / 16384 = 25.
							int percent = (int)(total * 100L / contentLength);
							// One runnable is posted per buffer read, so a 1 MB file posts about
							// 128 updates.
							updateActivity.runOnUiThread(new DownloadProgressRunnable(percent, 1, updateActivity));
						}
					}

					}
					finally
					{
					output.close();
					input.close();
					}
					// Success is posted only after both streams are closed, so the file is
					// complete when the activity receives it.
					updateActivity.runOnUiThread(new TaskResultRunnable(updateActivity, 4, file));
				}
				catch (Exception e)
				{
					// I/O errors, timeouts and a malformed URL all lead to the same toast and UI
					// reset.
					updateActivity.runOnUiThread(new UpdateRunnable(updateActivity, 2));
				}
		}

		return result;
	}
}
