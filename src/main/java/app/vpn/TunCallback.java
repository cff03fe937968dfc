/*
 * Kotlin no-argument function bound to a service and connection id, whose result depends on kind.
 * Kind 0 returns whether the id is still current in the service's ConnectionGuard; any other kind,
 * when the id is current, queues an ExitIpProbe for it on the service's worker executor and
 * returns Unit.
 */
package app.vpn;

import kotlin.Unit;

import com.zalbenor.android.vpn.XMVpnService;

import connection.ConnectionGuard;

import kotlin.jvm.functions.Function0;

public final class TunCallback implements Function0 {
    public final int kind;
    public final XMVpnService service;
    public final long connectionId;

    public TunCallback(XMVpnService service, long connectionId, int kind) {
        this.kind = kind;
        this.service = service;
        this.connectionId = connectionId;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The Boolean is boxed as Object, since Function0 returns Object.
                return Boolean.valueOf(this.service.generationState.isCurrent(this.connectionId));
            default:
                XMVpnService vpnService = this.service;
                ConnectionGuard connectionGuard = vpnService.generationState;
                long token = this.connectionId;
                if (connectionGuard.isCurrent(token)) {
                    ExitIpProbe exitIpProbe = new ExitIpProbe(vpnService, token);
                    vpnService.worker.execute(exitIpProbe);
                }
                return Unit.INSTANCE;
        }
    }
}
