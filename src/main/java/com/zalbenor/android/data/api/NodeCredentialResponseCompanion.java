package com.zalbenor.android.data.api;

import G2.KSerializer;

public final class NodeCredentialResponseCompanion {
    /**
     * Returns the shared serializer instance for ApiClient.NodeCredentialResponse.
     */
    public final KSerializer serializer() {
        return ApiClient.NodeCredentialResponse.$serializer.INSTANCE;
    }
}
