/*
 * Receives broadcasts in one of two roles, chosen by kind. Kind 0 reads the extra_vpn_state name,
 * turns it into the app.vpn ConnectionState enum and hands it, with the intent, to the
 * HomeViewModel target's onServiceState; any other kind just calls onBroadcast on a
 * BroadcastTarget. The target is cast on each call, so kind and target type must match or
 * onReceive throws ClassCastException.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import callbacks.BroadcastTarget;

import kotlin.Result.Failure;
import kotlin.ResultKt;

import app.vpn.ConnectionState;

public final class VpnStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public VpnStateReceiver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Object result;
        switch (this.kind) {
            case 0:
                // A broadcast with no state extra is ignored.
                String stringExtra = intent.getStringExtra("extra_vpn_state");
                if (stringExtra == null) {
                    return;
                }
                // Unknown state names are ignored
                try {
                    result = ConnectionState.valueOf(stringExtra);
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                // The failure becomes null, so an unknown name returns before logging or calling
                // the view model.
                if (result instanceof Failure) {
                    result = null;
                }
                ConnectionState vpnState = (ConnectionState) result;
                if (vpnState == null) {
                    return;
                }
                Log.d("HomeViewModel", "broadcast received: ".concat(stringExtra));
                ((HomeViewModel) this.target).onServiceState(vpnState, intent);
                return;
            default:
                ((BroadcastTarget) this.target).onBroadcast();
                return;
        }
    }
}
