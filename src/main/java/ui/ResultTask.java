package ui;

import F.d;

import I2.f_2;

import L1.LayoutHolder;

import L2.c_2;
import L2.j_2;
import L2.s_2;

import M2.k_2;

import O2.o_2;
import O2.q_2;
import O2.t_2;

import D0.RequestBuilder;

import W2.l_2;

import Z1.x_2;

import a2.w_2;

import com.zalbenor.android.activity.PaymentResultSubmitActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import n2.a_2;

import o2.m_2;

import org.json.JSONObject;

import serialization.UnknownFieldException;

public final class ResultTask implements a_2
{
	public final int kind;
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

        o_2 mediaType = null;
        Object result = null;
        switch (kind) {
			case 0:
                PaymentResultSubmitActivity activity = (PaymentResultSubmitActivity) subject;

                String paymentResult = (String) argument;

                int defaultValue = PaymentResultSubmitActivity.DEFAULT_VALUE;
                try {

                    JSONObject json = new JSONObject();
                    json.put("result", paymentResult);
                    String serialized = json.toString();
                    m_2.d(serialized, "toString(...)");
                    String payload = serialized;

                    Pattern mediaTypePattern = o_2.c;
                    try {
                        mediaType = R0.a_2.x("application/json; charset=utf-8");
                    } catch (IllegalArgumentException ignored) {
                    }

                    d requestBody = l_2.o(payload, mediaType);
                    RequestBuilder builder = new RequestBuilder();
                    builder.d("/Payment/NotifyAliPay");
                    builder.c("POST", requestBody);
                    LayoutHolder request = builder.a();

                    q_2 client = activity.httpClient;
                    t_2 response = (new S2.i_2(client, request)).c();
                    activity.runOnUiThread(new E0.e_2(response, 3, activity));
                }
                catch (Exception e)
                {
                    activity.runOnUiThread(new A1.d(6, activity));
                }
                result = x_2.a;
				break;
			default:
                Map names = new LinkedHashMap();
                c_2 jsonFormat = (c_2) argument;

                j_2 configuration = jsonFormat.a;
                f_2 descriptor = (f_2) subject;

                k_2.h(descriptor, jsonFormat);
                int count = descriptor.l();

				int index = 0;
				while(index < count)
				{
                    Iterable annotations = descriptor.g(index);

                    List matching = new ArrayList();
					Iterator iterator = annotations.iterator();
					
					while(iterator.hasNext())
					{
						Object annotation = iterator.next();
						if (annotation instanceof s_2)
						{
							matching.add(annotation);
						}
					}

                    Object single;
					
					if (matching.size() == 1)
					{
						single = matching.get(0);
					}
					else
					{
						single = null;
					}

                    s_2 namesAnnotation = (s_2)single;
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
                                if(m_2.a(descriptor.i(), I2.j_2.k)) {
                                    elementKind = "enum value";
                                } else {
                                    elementKind = "property";
                                }

                                if(names.containsKey(s)) {
                                    String message = "The suggested name '" + s + "' for " + elementKind + " " + descriptor.a(index) + " is already one of the names for " + elementKind + " " + descriptor.a(((Number) w_2.D0(names, s)).intValue()) + " in " + descriptor;
                                    m_2.e(message, "message");
                                    throw new UnknownFieldException(message);
                                }

								names.put(s, index);
								i += 1;
							}
						}
					}

					index += 1;
				}

                Object nameMap;
                nameMap = names;
				if (names.isEmpty())
				{
                    nameMap = a2.q_2.b;
				}
				
                result = nameMap;
		}

        return result;
	}
}
