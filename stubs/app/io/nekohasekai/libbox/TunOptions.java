// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

/** What the service asks of the TUN it wants opened, read from the config's tun inbound. */
public final class TunOptions {
    private final int mtu;
    private final List<RoutePrefix> addresses;
    private final List<RoutePrefix> routes;

    TunOptions(int mtu, List<RoutePrefix> addresses, List<RoutePrefix> routes) {
        this.mtu = mtu;
        this.addresses = addresses;
        this.routes = routes;
    }

    public int getMTU() {
        return mtu;
    }

    /**
     * Every tun address comes back here, IPv6 ones too, unlike libbox, which hands those out
     * through getInet6Address.
     */
    public RoutePrefixIterator getInet4Address() {
        return iterate(addresses);
    }

    public RoutePrefixIterator getInet4RouteAddress() {
        return iterate(routes);
    }

    private static RoutePrefixIterator iterate(List<RoutePrefix> prefixes) {
        Iterator<RoutePrefix> it = prefixes.iterator();
        return new RoutePrefixIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public RoutePrefix next() {
                return it.next();
            }
        };
    }
}
