package com.zalbenor.android.data.api;

import O2.Response;
import S2.RealCall;
import Z1.ResultKt;
import Z1.Unit;
import L1.Request;
import I1.SessionStore;
import E.Messages;
import e2.Continuation;
import g2.SuspendLambda;
import n2.Function2;
import y2.CoroutineScope;

import android.util.Log;

import java.io.IOException;

/**
 * Runs request on the shared client and returns the response only when it is successful. Every
 * failure is thrown as an IOException after the response is closed.
 */
public final class AuthorizedRequestLambda extends SuspendLambda
        implements Function2 {
    public final Request request;
    public final boolean retryOnUnauthorized;

    public AuthorizedRequestLambda(Request request,
                                   boolean retryOnUnauthorized, Continuation continuation) {
        super(continuation);
        this.request = request;
        this.retryOnUnauthorized = retryOnUnauthorized;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new AuthorizedRequestLambda(this.request, this.retryOnUnauthorized,
                continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((AuthorizedRequestLambda) this.create((CoroutineScope) object,
                (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            ResultKt.throwOnFailure(object);
            // execute blocks the running thread until the response headers arrive.
            Response response = new RealCall(ApiClient.httpClient, request).execute();
            boolean notifyUnauthorized = this.retryOnUnauthorized;
            // retryOnUnauthorized only decides whether the listener is notified. A 401 is always
            // thrown.
            if (response.code == 401) {
                response.close();
                if (notifyUnauthorized) {
                    long now = System.currentTimeMillis();
                    // the unauthorized callback fires at most once every 5 seconds
                    if (now - ApiClient.lastSyncTime >= 5_000L) {
                        // The time is stored before the callback runs, so a callback that throws
                        // still starts the 5 second window.
                        ApiClient.lastSyncTime = now;
                        SessionStore callback = ApiClient.listener;
                        if (callback != null) {
                            try {
                                callback.invoke();
                            } catch (Throwable t) {
                                // Callback errors are logged and swallowed, so the caller still
                                // gets the HTTP 401 failure.
                                Log.w((String) "ApiClient", (String) ("onUnauthorized callback threw: " + t.getMessage()));
                            }
                        }
                    }
                }
                throw new IOException("HTTP 401");
            }
            if (!response.isSuccessful()) {
                int code = response.code;
                response.close();
                throw new IOException(Messages.prefixed((int) code, (String) "HTTP "));
            }
            return response;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, including the checked IOException.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
