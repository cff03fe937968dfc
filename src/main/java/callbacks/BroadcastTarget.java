/*
 * Single callback with no arguments, so implementers get no data from the broadcast.
 */
package callbacks;

/** Told of a broadcast that a VpnStateReceiver of a kind other than 0 received. */
public interface BroadcastTarget {
    void onBroadcast();
}
