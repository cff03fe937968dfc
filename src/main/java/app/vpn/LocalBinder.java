/*
 * Declares a Binder subclass that adds no members to Binder.
 */
package app.vpn;

import android.os.Binder;

public final class LocalBinder extends Binder {
}
