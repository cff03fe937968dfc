/*
 * Coroutine body that runs one HTTP request synchronously on the shared ApiClient.httpClient and
 * returns the Response only if it succeeded. Every unsuccessful response is closed and turned into
 * an IOException carrying its status code. A 401 can also invoke ApiClient.listener, rate-limited
 * through the shared ApiClient.lastSyncTime. create copies the request and flag into a fresh
 * instance, and invoke runs that copy's invokeSuspend.
 */
package com.zalbenor.android.data.api;

import okhttp3.Response;
import kotlin.ResultKt;
import kotlin.Unit;
import okhttp3.Request;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.util.Log;

import java.io.IOException;

public final class AuthorizedRequestLambda extends SuspendLambda
        implements Function2<Object, Object, Object> {
    public final Request request;
    /**
     * Only controls whether a 401 invokes the listener; the request is not sent again here.
     */
    public final boolean retryOnUnauthorized;

    public AuthorizedRequestLambda(Request request,
                                   boolean retryOnUnauthorized, Continuation continuation) {
        super(2, continuation);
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
            // Rethrows if the value it resumed with is a failed Result; execute blocks, so this
            // body never suspends.
            ResultKt.throwOnFailure(object);
            Response response = ApiClient.httpClient.newCall(request).execute();
            boolean notifyUnauthorized = this.retryOnUnauthorized;
            if (response.code() == 401) {
                response.close();
                if (notifyUnauthorized) {
                    long now = System.currentTimeMillis();
                    // the unauthorized callback fires at most once every 5 seconds
                    if (now - ApiClient.lastSyncTime >= 5_000L) {
                        ApiClient.lastSyncTime = now;
                        Function0 callback = ApiClient.listener;
                        if (callback != null) {
                            // Callback failures are logged and swallowed, so the 401 IOException
                            // is still thrown.
                            try {
                                callback.invoke();
                            } catch (Throwable t) {
                                Log.w("ApiClient", "onUnauthorized callback threw: " + t.getMessage());
                            }
                        }
                    }
                }
                throw new IOException("HTTP 401");
            }
            if (!response.isSuccessful()) {
                int code = response.code();
                response.close();
                throw new IOException("HTTP " + code);
            }
            // The caller receives an open response and is responsible for closing it.
            return response;
        } catch (Throwable thrown) {
            // Passes the original throwable on unchanged, including a checked IOException that
            // invokeSuspend does not declare.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so this throws the argument itself; the declared return type lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
