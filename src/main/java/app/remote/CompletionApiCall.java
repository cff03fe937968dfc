/*
 * Completes a Play services task for a remote client call. runSafely runs doExecute, which
 * resolves the task with false, and routes failures into the same TaskCompletionSource. A remote
 * failure becomes an ApiException built from a Status. A runtime failure is set on the task as it
 * is.
 */
package app.remote;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;
import connection.ConnectionGuard;

public final class CompletionApiCall extends TaskApiCall {
    /**
     * The one task that success and each failure path complete.
     */
    public final TaskCompletionSource completionSource;

    public CompletionApiCall(TaskCompletionSource completionSource) {
        super(4);
        this.completionSource = completionSource;
    }

    @Override
    public final boolean checkAvailable(ClientRequest clientRequest) {
        // An entry under the null key is rejected.
        if (clientRequest.registeredListeners.get(null) != null) {
            throw new ClassCastException();
        }
        return false;
    }

    @Override
    public final Feature[] getRequiredFeatures(ClientRequest clientRequest) {
        if (clientRequest.registeredListeners.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    @Override
    public final void onFailure(Status status) {
        this.completionSource.setException(new ApiException(status));
    }

    @Override
    public final void onException(RuntimeException runtimeException) {
        this.completionSource.setException(runtimeException);
    }

    @Override
    public final void runSafely(ClientRequest clientRequest) throws DeadObjectException {
        try {
            // Lets the checked remote exceptions below be caught.
            if (false) {
                throw (DeadObjectException) null;
            }
            doExecute(clientRequest);
        } catch (DeadObjectException e10) {
            onFailure(TaskApiCall.toStatus(e10));
            throw e10;
        } catch (RemoteException e11) {
            onFailure(TaskApiCall.toStatus(e11));
        } catch (RuntimeException e12) {
            this.completionSource.setException(e12);
        }
    }

    @Override
    public final void notifyListener(ConnectionGuard connectionGuard, boolean z10) {
    }

    public final void doExecute(ClientRequest clientRequest) {
        // Uses remove rather than get, so a null-key entry is cleared before the result is set; a
        // non-null one throws instead.
        if (clientRequest.registeredListeners.remove(null) != null) {
            throw new ClassCastException();
        }
        // Completes the task with false unless it has already completed.
        completionSource.trySetResult(Boolean.FALSE);
    }
}
