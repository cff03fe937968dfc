/*
 * Its only state is a public final HashMap of listeners keyed by any object, and the map itself
 * stays mutable.
 */
package app.remote;

import java.util.HashMap;
import java.util.Map;

/** A Play services client's request state: its registered listeners by key. */
public final class ClientRequest {
    public final Map<Object, Object> registeredListeners = new HashMap<>();
}
