/*
 * Returns the kotlinx serialization serializer that ServerNode's companion object supplies.
 */
package com.zalbenor.android.model;

import kotlinx.serialization.KSerializer;

public final class ServerNodeCompanion {
    public final KSerializer serializer() {
        return ServerNode.Companion.serializer();
    }
}
