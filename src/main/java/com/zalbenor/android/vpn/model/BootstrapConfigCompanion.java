/*
 * Returns the kotlinx serialization serializer that BootstrapConfig's companion object supplies.
 */
package com.zalbenor.android.vpn.model;

import kotlinx.serialization.KSerializer;

public final class BootstrapConfigCompanion {
    public final KSerializer serializer() {
        return BootstrapConfig.Companion.serializer();
    }
}
