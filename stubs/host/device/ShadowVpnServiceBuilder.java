// Stand-in for the device's TUN interface, which the Robolectric host lacks: VpnService.Builder
// there cannot add an address (InetAddress.parseNumericAddress is Android-only). This shadow keeps
// the addresses, routes, MTU and allowed apps it is given and, when the app holds VPN permission, "establishes"
// the tunnel as a file descriptor on a temporary file.
package device;

import android.content.pm.PackageManager;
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
    /** The apps the last tunnel admits; empty when it admits every app. */
    public static final List<String> lastAllowedApplications = new ArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> allowedApplications = new ArrayList<>();
    private int mtu;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // The real builder rejects an invalid address or out-of-range prefix length with
        // IllegalArgumentException; this shadow keeps any values.
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    /** Refuses an app that is not installed, as on a device (the host has no package service for the real check). */
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        VpnService service = ReflectionHelpers.getField(realBuilder, "this$0");
        service.getPackageManager().getApplicationInfo(packageName, 0);
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Any value is kept, though the real builder rejects an MTU below 1.
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        // The session name is dropped here; the real builder keeps it as the VPN's label.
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
            lastAllowedApplications.clear();
            lastAllowedApplications.addAll(allowedApplications);
        }
        File tun = File.createTempFile("tun", ".fd");
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
