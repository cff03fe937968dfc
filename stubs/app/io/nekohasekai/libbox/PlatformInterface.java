// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

/** What the service needs from the app: the TUN device and the default-interface monitor. */
public interface PlatformInterface {
    /** Opens the TUN device and returns its file descriptor. */
    int openTun(TunOptions options) throws Exception;

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;
}
