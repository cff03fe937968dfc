/*
 * Binds and unbinds Android services for callers that pass their own context and connection. bind
 * first rejects a target component whose package carries the stopped flag, then binds with a fixed
 * flag set, using the executor overload only on API 29 and later. unbind ignores the argument,
 * state and no-such-element exceptions that unbindService may throw, so calling it for a
 * connection that is not bound does nothing.
 */
package app.connection;

import android.content.ServiceConnection;

import com.google.android.gms.common.wrappers.Wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ConnectionTracker {

    public static volatile ConnectionTracker instance = null;
    public static final Object lock = new Object();

    public final void unbind(Context context, ServiceConnection serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }

    public final boolean bind(Context context, String str, Intent intent, ServiceConnection serviceConnection, Executor executor) {
        ComponentName componentName = intent.getComponent();
        // Intents without an explicit component skip the stopped-package check and go straight to
        // binding.
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            // The result is not used: every target package gets the stopped check below.
            "com.google.android.gms".equals(packageName);
            try {
                // 2097152 is ApplicationInfo.FLAG_STOPPED
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        Executor effectiveExecutor = executor;
        // The executor overload of bindService exists only from API 29, so older versions drop the
        // executor and use the flags-only overload.
        if (executor != null && Build.VERSION.SDK_INT < 29) {
            effectiveExecutor = null;
        }
        return effectiveExecutor != null ? context.bindService(intent, 4225, effectiveExecutor, serviceConnection) : context.bindService(intent, serviceConnection, 4225);
    }
}
