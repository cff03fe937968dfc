/*
 * Returns the kotlinx serialization serializer that SessionResponse's companion object supplies.
 */
package com.zalbenor.android.vpn.model;

import kotlinx.serialization.KSerializer;

public final class SessionResponseCompanion {
    public final KSerializer serializer() {
        return SessionResponse.Companion.serializer();
    }
}
