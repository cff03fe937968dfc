// Stand-in for the device's TUN interface, which the Robolectric host lacks: VpnService.Builder
// there cannot add an address (InetAddress.parseNumericAddress is Android-only). This shadow keeps
// the addresses, routes and MTU it is given and, when the app holds VPN permission, "establishes"
// the tunnel as a file descriptor on a temporary file.
package device;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** What the last established tunnel was set up with. */
    public static final List<String> lastAddresses = new ArrayList<>();
    public static final List<String> lastRoutes = new ArrayList<>();
    public static int lastMtu;

    @RealObject
    private VpnService.Builder realBuilder;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private int mtu;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        return realBuilder;
    }

    /** Null without VPN permission, as on a device. */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnService service = ReflectionHelpers.getField(realBuilder, "this$0");
        if (VpnService.prepare(service) != null) {
            return null;
        }
        synchronized (ShadowVpnServiceBuilder.class) {
            lastAddresses.clear();
            lastAddresses.addAll(addresses);
            lastRoutes.clear();
            lastRoutes.addAll(routes);
            lastMtu = mtu;
        }
        File tun = File.createTempFile("tun", ".fd");
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
