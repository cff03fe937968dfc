/*
 * Wraps an object, cast to a byte array, as an IObjectWrapper binder stub.
 */
package app.dynamic;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class ByteArrayWrapper extends IObjectWrapper.Stub {
    public final byte[] data;

    public ByteArrayWrapper(Object object) {
        super();
        this.data = (byte[]) object;
    }
}
