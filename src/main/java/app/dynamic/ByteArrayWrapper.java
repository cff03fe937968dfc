package app.dynamic;

import ipc.BinderStub;

/**
 * Binder stub holding a byte array. The constructor casts its argument, so anything but a byte[]
 * throws ClassCastException.
 */
public final class ByteArrayWrapper extends BinderStub {
    public final byte[] data;

    public ByteArrayWrapper(Object object) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.data = (byte[]) object;
    }
}
