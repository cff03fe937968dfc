/*
 * Abstract base for calls made on a connected Play services client. Subclasses say whether the
 * call can run, which features it needs and how to run it, and how to report a failure, an
 * exception or the result to a ConnectionGuard. toStatus turns a RemoteException into the kind of
 * Status that onFailure takes.
 */
package app.remote;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import connection.ConnectionGuard;

/**
 * A call made on a connected Play services client that settles a task. The type tells which kind
 * of call it is.
 */
public abstract class TaskApiCall {
    /**
     * The kind of call, fixed at construction. This class itself never reads it.
     */
    public final int type;

    public TaskApiCall(int type) {
        this.type = type;
    }

    public abstract boolean checkAvailable(ClientRequest clientRequest);

    public abstract Feature[] getRequiredFeatures(ClientRequest clientRequest);

    public abstract void onFailure(Status status);

    public abstract void onException(RuntimeException runtimeException);

    public abstract void runSafely(ClientRequest clientRequest) throws DeadObjectException;

    public abstract void notifyListener(ConnectionGuard connectionGuard, boolean resultPending);

    /** A remote failure as a status: code 19 (remote exception) with the exception's class and message. */
    public static Status toStatus(RemoteException exception) {
        // getLocalizedMessage may be null, and string concatenation then writes the word null, for
        // example "DeadObjectException: null".
        return new Status(CommonStatusCodes.REMOTE_EXCEPTION, exception.getClass().getSimpleName() + ": " + exception.getLocalizedMessage());
    }
}
