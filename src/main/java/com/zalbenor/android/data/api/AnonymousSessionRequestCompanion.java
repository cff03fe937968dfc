package com.zalbenor.android.data.api;

import G2.KSerializer;

public final class AnonymousSessionRequestCompanion {
    /**
     * Returns the shared serializer instance for ApiClient.AnonymousSessionRequest.
     */
    public final KSerializer serializer() {
        return ApiClient.AnonymousSessionRequest.$serializer.INSTANCE;
    }
}
