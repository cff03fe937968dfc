/*
 * IOException subtype carrying only a message, so it can be caught apart from other IOExceptions.
 */
package app.vpn;

import java.io.IOException;

public final class VpnIoException extends IOException {
    public VpnIoException(final String message) {
        super(message);
    }
}
