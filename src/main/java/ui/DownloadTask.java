package ui;

import F.k_2;

import O2.t_2;
import O2.v_2;

import Z1.x_2;

import D0.RequestBuilder;

import L1.LayoutHolder;

import com.zalbenor.android.activity.GoogleBillingResultSubmitActivity;
import com.zalbenor.android.activity.UpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import n2.a_2;

import o2.q_2;

import org.json.JSONArray;
import org.json.JSONObject;

// kind 0 submits billing results, kind 1 downloads an update file
public final class DownloadTask implements a_2
{
	public final int kind;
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
    @Override public final Object invoke() {
		x_2 result = x_2.a;
		Object target = this.target;
		Object extra = this.extra;
		String source = this.source;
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
					
                    q_2 allSubmitted = new q_2();
					allSubmitted.b = true;
                    int length = array.length();
					int index = 0;
					while(index < length)
					{
                        JSONObject obj = array.optJSONObject(index);
                        if (obj != null && !billingActivity.notifyGooglePlayBilling(token, obj))
						{
							allSubmitted.b = false;
						}
						
						index += 1;
					}
					
					billingActivity.runOnUiThread(new E0.e_2(allSubmitted, 2, billingActivity));
				}
				catch (Exception e)
				{
					billingActivity.runOnUiThread(new A1.d(5, billingActivity));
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
					O2.p_2 clientBuilder = new O2.p_2();
					TimeUnit timeUnit = TimeUnit.SECONDS;
					clientBuilder.a(30L);
					clientBuilder.b(60L);
					O2.q_2 client = new O2.q_2(clientBuilder);

                    RequestBuilder requestBuilder = new RequestBuilder();
					requestBuilder.d(source);

                    LayoutHolder request = requestBuilder.a();
					
                    t_2 response = (new S2.i_2(client, request)).c();
					if (!response.e())
					{
						updateActivity.runOnUiThread(new UpdateRunnable(updateActivity, 0));
						return result;
					}

                    v_2 body = response.h;
					if (body == null)
					{
						updateActivity.runOnUiThread(new UpdateRunnable(updateActivity, 1));
						return result;
					}

					long contentLength = body.a();
                    InputStream input = body.f().l();
					FileOutputStream output = new FileOutputStream(file);
					long total = 0L;
                    byte[] buffer = new byte[8192];
					
					while(true)
					{
						int read = input.read(buffer);
						if (read == -1)
							break;

						total += (long)read;
						output.write(buffer, 0, read);
						if (contentLength > 0L)
						{
							int percent = (int)(total * 100L / contentLength);
							updateActivity.runOnUiThread(new k_2(percent, 1, updateActivity));
						}
					}

					output.close();
					input.close();
					updateActivity.runOnUiThread(new E0.e_2(updateActivity, 4, file));
				}
				catch (Exception e)
				{
					updateActivity.runOnUiThread(new UpdateRunnable(updateActivity, 2));
				}
		}

		return result;
	}
}
