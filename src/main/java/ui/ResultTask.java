/*
 * Function0 job whose kind picks one of two tasks. Kind 0 sends a payment result string as JSON in
 * a blocking POST to the API, then hands the response, or a failure, to the payment activity on
 * its UI thread, so it must run off the main thread. Any other kind walks a serial descriptor and
 * builds a map from each alternative JSON name, taken from a JsonNames annotation, to its element
 * index. A name claimed twice is rejected.
 */
package ui;

import okhttp3.RequestBody;

import kotlinx.serialization.descriptors.SerialDescriptor;

import okhttp3.Request;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.json.JsonNames;

import com.zalbenor.android.data.api.ApiClient;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import kotlinx.serialization.descriptors.SerialKind;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import com.zalbenor.android.activity.PaymentResultSubmitActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import serialization.UnknownFieldException;

public final class ResultTask implements Function0
{
	public final int kind;
	/**
	 * For kind 0 the subject is the activity and the argument is the result string; otherwise they
	 * are the SerialDescriptor and the Json instance.
	 */
	public final Object subject, argument;
	public ResultTask(Object subject, int kind, Object argument)
	{
		this.kind = kind;
		this.subject = subject;
		this.argument = argument;
	}
    @Override public final Object invoke() {
        Object subject = this.subject;

        Object argument = this.argument;

        // If the media type fails to parse it stays null, and the body is then sent without a
        // content type.
        MediaType mediaType = null;
        Object result = null;
        switch (kind) {
			case 0:
                PaymentResultSubmitActivity activity = (PaymentResultSubmitActivity) subject;

                String paymentResult = (String) argument;

                int defaultValue = PaymentResultSubmitActivity.DEFAULT_VALUE;
                try {

                    // JSONObject quotes and escapes the value, so "ok" becomes {"result":"ok"}.
                    JSONObject json = new JSONObject();
                    json.put("result", paymentResult);
                    String serialized = json.toString();
                    Intrinsics.checkNotNullExpressionValue(serialized, "toString(...)");
                    String payload = serialized;

                    try {
                        mediaType = MediaType.get("application/json; charset=utf-8");
                    } catch (IllegalArgumentException ignored) {
                    }

                    RequestBody requestBody = RequestBody.create(payload, mediaType);
                    Request.Builder builder = new Request.Builder();
                    builder.url(ApiClient.INSTANCE.getBaseUrl() + "/Payment/NotifyAliPay");
                    builder.method("POST", requestBody);
                    Request request = builder.build();

                    OkHttpClient client = activity.httpClient;
                    Response response = client.newCall(request).execute();
                    // The response goes to the activity whatever its status code; only exceptions
                    // take the failure path.
                    activity.runOnUiThread(new TaskResultRunnable(response, 3, activity));
                }
                catch (Exception e)
                {
                    // Network errors and bad URLs both end here.
                    activity.runOnUiThread(new SubmitFailedRunnable(6, activity));
                }
                result = Unit.INSTANCE;
				break;
			default:
                Map names = new LinkedHashMap();
                Json jsonFormat = (Json) argument;

                JsonConfiguration configuration = jsonFormat.getConfiguration();
                SerialDescriptor descriptor = (SerialDescriptor) subject;

                int count = descriptor.getElementsCount();

				int index = 0;
				while(index < count)
				{
                    // Only alternatives from JsonNames are collected; an element's own serial name
                    // is never added to the map.
                    Iterable annotations = descriptor.getElementAnnotations(index);

                    List matching = new ArrayList();
					Iterator iterator = annotations.iterator();
					
					while(iterator.hasNext())
					{
						Object annotation = iterator.next();
						if (annotation instanceof JsonNames)
						{
							matching.add(annotation);
						}
					}

                    Object single;
					
					// An element with no JsonNames annotation, or with several, adds no names.
					if (matching.size() == 1)
					{
						single = matching.get(0);
					}
					else
					{
						single = null;
					}

                    JsonNames namesAnnotation = (JsonNames)single;
					if (namesAnnotation != null)
					{
                        String[] alternatives = namesAnnotation.names();
						if (alternatives != null)
						{
							int alternativeCount = alternatives.length;
							int i = 0;
							while(i < alternativeCount)
							{
                                String s = alternatives[i];
                                String elementKind;
                                // The kind only sets the wording of the error message.
                                if(Intrinsics.areEqual(descriptor.getKind(), SerialKind.ENUM.INSTANCE)) {
                                    elementKind = "enum value";
                                } else {
                                    elementKind = "property";
                                }

                                // The check covers earlier elements and earlier entries of the
                                // same annotation. Example: if element 0 lists "a" and element 2
                                // lists "a", the message names element 0 through the stored index.
                                if(names.containsKey(s)) {
                                    String message = "The suggested name '" + s + "' for " + elementKind + " " + descriptor.getElementName(index) + " is already one of the names for " + elementKind + " " + descriptor.getElementName(((Number) MapsKt.getValue(names, s)).intValue()) + " in " + descriptor;
                                    Intrinsics.checkNotNullParameter(message, "message");
                                    throw new UnknownFieldException(message);
                                }

								// Insertion order is kept, so names appear in element and
								// annotation order.
								names.put(s, index);
								i += 1;
							}
						}
					}

					index += 1;
				}

                Object nameMap;
                nameMap = names;
				// With no alternatives at all, the shared empty map is returned in place of the
				// new LinkedHashMap.
				if (names.isEmpty())
				{
                    nameMap = MapsKt.emptyMap();
				}
				
                result = nameMap;
		}

        return result;
	}
}
