/*
 * Returns the kotlinx.serialization serializer for AnonymousSessionRequest from its companion.
 */
package com.zalbenor.android.data.api;

import kotlinx.serialization.KSerializer;

public final class AnonymousSessionRequestCompanion {
    public final KSerializer serializer() {
        return AnonymousSessionRequest.Companion.serializer();
    }
}
