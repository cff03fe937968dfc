/*
 * Receives libbox command-server and command-client callbacks for one XMVpnService. Most callbacks
 * are no-ops; connection changes and debug messages go to the Android log, log batches are written
 * with credential-like values masked, a server stop request stops the tunnel for the service's
 * current start id, and system-proxy status is always reported as disabled and unavailable.
 */
package app.vpn;

import android.util.Log;

import com.zalbenor.android.vpn.XMVpnService;

import io.nekohasekai.libbox.CommandClientHandler;
import io.nekohasekai.libbox.CommandServerHandler;
import io.nekohasekai.libbox.ConnectionEvents;
import io.nekohasekai.libbox.LogEntry;
import io.nekohasekai.libbox.LogIterator;
import io.nekohasekai.libbox.OutboundGroupIterator;
import io.nekohasekai.libbox.StatusMessage;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.SystemProxyStatus;

import java.util.regex.Pattern;

/** Handles libbox command server and command client callbacks for the VPN service. */
public final class LibboxHandler implements CommandClientHandler, CommandServerHandler {
    public final XMVpnService service;
    public LibboxHandler(final XMVpnService s) {
        service = s;
    }

    @Override
    public void clearLogs() {
    }

    @Override
    public void connected() {
        Log.i("XMVpnService", "libbox command log connected");
    }

    @Override
    public void disconnected(final String message) {
        Log.w("XMVpnService", "libbox command log disconnected: " + (message == null ? "" : message));
    }

    @Override
    public SystemProxyStatus getSystemProxyStatus() {
        final SystemProxyStatus status = new SystemProxyStatus();
        // System proxy support is never offered, so both flags are false.
        status.setEnabled(false);
        status.setAvailable(false);
        return status;
    }

    @Override
    public void initializeClashMode(final StringIterator modeList, final String currentMode) {
    }

    @Override
    public void serviceReload() {
    }

    @Override
    public void serviceStop() {
        // Uses the startId stored on the service at the moment libbox asks to stop.
        service.stopTunnel(service.startId);
    }

    @Override
    public void setDefaultLogLevel(final int level) {
    }

    @Override
    public void setSystemProxyEnabled(final boolean isEnabled) {
    }

    @Override
    public void updateClashMode(final String newMode) {
    }

    @Override
    public void writeConnectionEvents(final ConnectionEvents events) {
    }

    @Override
    public void writeDebugMessage(final String message) {
        Log.d("XMVpnService", "libbox: " + message);
    }

    @Override
    public void writeGroups(final OutboundGroupIterator iterator) {
    }

    @Override
    public void writeLogs(final LogIterator iterator) {
        // A null iterator is treated as an empty batch.
        if (iterator == null) {
            return;
        }
        while (iterator.hasNext()) {
            final LogEntry log = iterator.next();
            final int level = log.getLevel();
            final String raw = log.getMessage();
            // Mask credential values before the line is logged
            final Pattern pattern = Pattern.compile("(?i)(password|credential|token)[\"'=:\\s]*[^\\s,}]+");
            // Example: "token: abc123" becomes "token=<redacted>" and "Password=x1" becomes
            // "Password=<redacted>"; matching ignores case, keeps the keyword as written, and the
            // masked value ends at whitespace, a comma or a closing brace.
            final String message = pattern.matcher(raw).replaceAll("$1=<redacted>");
            Log.d("XMVpnService", "libbox[" + level + "]: " + message);
        }
    }

    @Override
    public void writeStatus(final StatusMessage message) {
    }
}
