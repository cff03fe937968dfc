/*
 * Implements the callbacks libbox needs from the host. openTun builds and establishes the Android
 * VPN interface from libbox's options and the per-app settings. The monitor methods register and
 * remove default-network callbacks per listener. setTunAllowed and setOnTunEstablished must be
 * called before libbox opens the TUN to take effect, and closeTun and closeAllMonitors release
 * what was opened. The TUN descriptor is guarded by this object's lock and the monitor map by its
 * own lock.
 */
package com.zalbenor.android.vpn.runtime

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.os.ParcelFileDescriptor
import app.settings.SettingsStore
import com.zalbenor.android.vpn.XMVpnService
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.TunOptions
import java.io.IOException

/** libbox's side of the VPN service: it opens the TUN and watches the default network. */
class SingBoxPlatformInterface(private val service: XMVpnService) : PlatformInterface {

    /**
     * Defaults to refusing, so openTun fails until a check is set.
     */
    private var tunAllowed: () -> Boolean = { false }
    private var onTunEstablished: (() -> Unit)? = null
    private var tun: ParcelFileDescriptor? = null
    private val monitors = mutableMapOf<InterfaceUpdateListener, ConnectivityManager.NetworkCallback>()

    /** Asked before the TUN opens: false once this connection has been replaced. */
    fun setTunAllowed(allowed: () -> Boolean) {
        tunAllowed = allowed
    }

    fun setOnTunEstablished(callback: (() -> Unit)?) {
        onTunEstablished = callback
    }

    override fun openTun(options: TunOptions): Int {
        // Checked before anything is built, so a replaced connection never gets a TUN.
        if (!tunAllowed()) throw IOException("connection was replaced before the TUN opened")
        val builder = service.Builder().setSession(service.nodeName).setMtu(options.mtu)
        val addresses = options.inet4Address
        // Addresses and routes come only from libbox's IPv4 lists.
        while (addresses.hasNext()) addresses.next().let { builder.addAddress(it.address(), it.prefix()) }
        val routes = options.inet4RouteAddress
        while (routes.hasNext()) routes.next().let { builder.addRoute(it.address(), it.prefix()) }
        // Split mode, the per-app proxy screen's choice, admits only the saved apps.
        val settings = SettingsStore(service).preferences
        // With split mode off, no app is named, and the VPN then covers all apps.
        if (settings.getBoolean("app_proxy_enabled", false)) {
            for (packageName in settings.getStringSet("app_proxy_packages", emptySet()).orEmpty()) {
                try {
                    // addAllowedApplication throws NameNotFoundException for a package that is not
                    // installed, so one stale entry does not stop the TUN from opening.
                    builder.addAllowedApplication(packageName)
                } catch (e: PackageManager.NameNotFoundException) {
                    // No longer installed: skipped.
                }
            }
        }
        // establish returns null when the app lacks VPN permission, and that becomes an
        // IOException for libbox.
        val fd = builder.establish() ?: throw IOException("VPN permission is not granted")
        // Stored under the lock that closeTun takes, so a close on another thread sees the new
        // descriptor.
        synchronized(this) { tun = fd }
        onTunEstablished?.invoke()
        // Returns the raw descriptor number. The ParcelFileDescriptor stays here so that closeTun
        // can close it.
        return fd.fd
    }

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        val connectivity = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                // Link property changes without an interface name are skipped.
                linkProperties.interfaceName?.let { listener.updateDefaultInterface(it, -1) }
            }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        // Keyed by listener so that closeDefaultInterfaceMonitor can find the callback to
        // unregister.
        synchronized(monitors) { monitors[listener] = callback }
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        // Removing under the lock makes a second close for the same listener return early.
        val callback = synchronized(monitors) { monitors.remove(listener) } ?: return
        val connectivity = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Unregister errors are swallowed so teardown goes on.
        runCatching { connectivity.unregisterNetworkCallback(callback) }
    }

    fun closeTun() {
        // Swaps the field to null under the lock, so two concurrent closes cannot both get the
        // descriptor.
        val fd = synchronized(this) { tun.also { tun = null } }
        runCatching { fd?.close() }
    }

    fun closeAllMonitors() {
        // Copies the keys first because each close removes its own entry from the map.
        synchronized(monitors) { monitors.keys.toList() }.forEach { closeDefaultInterfaceMonitor(it) }
    }
}
