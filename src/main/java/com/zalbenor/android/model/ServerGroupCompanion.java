/*
 * Returns the kotlinx serialization serializer that ServerGroup's companion object supplies.
 */
package com.zalbenor.android.model;

import kotlinx.serialization.KSerializer;

public final class ServerGroupCompanion {
    public final KSerializer serializer() {
        return ServerGroup.Companion.serializer();
    }
}
