/*
 * Returns the kotlinx.serialization serializer for ConnectionTelemetryRequest from its companion.
 */
package com.zalbenor.android.data.api;

import kotlinx.serialization.KSerializer;

public final class ConnectionTelemetryRequestCompanion {
    public final KSerializer serializer() {
        return ConnectionTelemetryRequest.Companion.serializer();
    }
}
