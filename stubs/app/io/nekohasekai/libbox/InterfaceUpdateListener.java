// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

/** Told which network interface carries the default route, so outbound traffic avoids the TUN. */
public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex);
}
