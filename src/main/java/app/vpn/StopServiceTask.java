/*
 * Runnable that releases a VPN service's resources and then stops the service, but only if the
 * connection token it was created with is still current and no new connection is in progress.
 */
package app.vpn;

import android.os.Build;

import androidx.core.app.ServiceCompat;

import com.zalbenor.android.vpn.XMVpnService;

import connection.ConnectionGuard;

public final class StopServiceTask implements Runnable {
    public final XMVpnService service;
    public final int startId;
    public final long token;

    public StopServiceTask(XMVpnService service, long token, int startId) {
        this.service = service;
        this.token = token;
        this.startId = startId;
    }

    @Override
    public final void run() {
        XMVpnService vpnService = this.service;
        // Resources are released unconditionally, even when the stop itself is skipped.
        vpnService.releaseResources();
        ConnectionGuard connectionGuard = vpnService.generationState;
        // Only stop when no new connection started since this task was scheduled
        if (!vpnService.connecting.get() && connectionGuard.currentToken() == this.token) {
            // API 24 and later use ServiceCompat with STOP_FOREGROUND_REMOVE, older versions
            // stopForeground(true); both remove the notification.
            if (Build.VERSION.SDK_INT >= 24) {
                ServiceCompat.stopForeground(vpnService, ServiceCompat.STOP_FOREGROUND_REMOVE);
            } else {
                vpnService.stopForeground(true);
            }
            // stopSelfResult stops the service only if this startId is still the latest start
            // request.
            vpnService.stopSelfResult(this.startId);
        }
    }
}
