/*
 * Returns the kotlinx.serialization serializer for NodeCredentialResponse from its companion.
 */
package com.zalbenor.android.data.api;

import kotlinx.serialization.KSerializer;

public final class NodeCredentialResponseCompanion {
    public final KSerializer serializer() {
        return NodeCredentialResponse.Companion.serializer();
    }
}
