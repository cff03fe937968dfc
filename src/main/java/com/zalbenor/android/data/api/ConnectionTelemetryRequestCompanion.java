package com.zalbenor.android.data.api;

import G2.KSerializer;

public final class ConnectionTelemetryRequestCompanion {
    /**
     * Returns the shared serializer instance for ApiClient.ConnectionTelemetryRequest.
     */
    public final KSerializer serializer() {
        return ApiClient.ConnectionTelemetryRequest.$serializer.INSTANCE;
    }
}
