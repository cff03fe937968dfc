package com.zalbenor.android.data.api;

import G2.KSerializer;

public final class AccountRequestCompanion {
    /**
     * Returns the shared serializer instance for ApiClient.AccountRequest.
     */
    public final KSerializer serializer() {
        return ApiClient.AccountRequest.$serializer.INSTANCE;
    }
}
