/*
 * Returns the kotlinx.serialization serializer for AccountRequest from its companion.
 */
package com.zalbenor.android.data.api;

import kotlinx.serialization.KSerializer;

public final class AccountRequestCompanion {
    public final KSerializer serializer() {
        return AccountRequest.Companion.serializer();
    }
}
