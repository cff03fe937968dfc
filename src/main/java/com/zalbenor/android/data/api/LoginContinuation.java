/*
 * Continuation state for ApiClient.login. On resume it saves the result, sets bit 31 of label (1
 * becomes 0x80000001) and calls login again with two null arguments and itself. A suspension
 * marker is passed straight through; any other value is boxed with ResultBoxKt.boxResult.
 */
package com.zalbenor.android.data.api;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoginContinuation extends ContinuationImpl
{
    public int label;
    public Object result;
    public final ApiClient apiClient;

    public LoginContinuation(ApiClient apiClient, ContinuationImpl continuationImpl)
    {
        super(continuationImpl);
        this.apiClient = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        result = obj;
        label |= 0x80000000;
        obj = apiClient.login(null, null, this);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return ResultBoxKt.boxResult(obj);
    }
}
