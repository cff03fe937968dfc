// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

/** The app's side of a command server. */
public interface CommandServerHandler {
    SystemProxyStatus getSystemProxyStatus();

    void serviceReload();

    void serviceStop();

    void setSystemProxyEnabled(boolean isEnabled);

    void writeDebugMessage(String message);
}
