// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs the service that a config describes, for the app that made it. */
public final class CommandServer {
    private final CommandServerHandler handler;
    private final PlatformInterface platformInterface;
    private boolean started;
    private boolean running;
    private InterfaceUpdateListener monitor;

    CommandServer(CommandServerHandler handler, PlatformInterface platformInterface) {
        this.handler = handler;
        this.platformInterface = platformInterface;
    }

    /**
     * Unlike libbox, whose command server opens a local socket for command clients, this stub
     * opens nothing: it only checks that setup ran and records the start. Clients attach
     * in-process through Libbox.clients.
     */
    public void start() throws Exception {
        if (Libbox.setupOptions == null) {
            throw new Exception("start command server: libbox is not set up");
        }
        started = true;
    }

    /**
     * Unlike libbox, which builds and runs a full sing-box instance from the config, this stub
     * only checks for a tun inbound with addresses and at least one outbound, opens the TUN
     * through the platform interface, and writes the log lines a start would.
     */
    public void startOrReloadService(String configContent, OverrideOptions options) throws Exception {
        if (!started) {
            throw new Exception("command server is not started");
        }
        JSONObject config = new JSONObject(configContent);
        JSONObject tun = null;
        JSONArray inbounds = config.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            if ("tun".equals(inbounds.getJSONObject(i).optString("type"))) {
                tun = inbounds.getJSONObject(i);
            }
        }
        if (tun == null) {
            throw new Exception("initialize inbounds: missing tun inbound");
        }
        JSONArray outbounds = config.optJSONArray("outbounds");
        if (outbounds == null || outbounds.length() == 0) {
            throw new Exception("initialize outbounds: no outbound");
        }
        JSONArray addressList = tun.optJSONArray("address");
        if (addressList == null || addressList.length() == 0) {
            throw new Exception("inbound/tun: missing address");
        }
        List<RoutePrefix> addresses = new ArrayList<>();
        for (int i = 0; i < addressList.length(); i++) {
            addresses.add(parsePrefix(addressList.getString(i)));
        }
        List<RoutePrefix> routes = new ArrayList<>();
        if (tun.optBoolean("auto_route")) {
            routes.add(new RoutePrefix("0.0.0.0", 0));
        }
        closeService();
        JSONObject route = config.optJSONObject("route");
        if (route != null && route.optBoolean("auto_detect_interface")) {
            monitor = (name, index) -> Libbox.log(Libbox.LOG_INFO, "network: updated default interface " + name + ", index " + index);
            platformInterface.startDefaultInterfaceMonitor(monitor);
        }
        int fd = platformInterface.openTun(new TunOptions(tun.optInt("mtu", 9000), addresses, routes));
        running = true;
        Libbox.log(Libbox.LOG_INFO, "inbound/tun[" + tun.optString("tag") + "]: started at fd " + fd);
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            String server = outbound.has("server") ? " " + outbound.getString("server") + ":" + outbound.optInt("server_port") : "";
            Libbox.log(Libbox.LOG_INFO, "outbound/" + outbound.optString("type") + "[" + outbound.optString("tag") + "]: ready" + server);
        }
        Libbox.log(Libbox.LOG_INFO, "sing-box started");
        handler.writeDebugMessage("service started with " + outbounds.length() + " outbounds");
    }

    public void closeService() throws Exception {
        if (!running && monitor == null) {
            return;
        }
        running = false;
        if (monitor != null) {
            platformInterface.closeDefaultInterfaceMonitor(monitor);
            monitor = null;
        }
        Libbox.log(Libbox.LOG_INFO, "sing-box closed");
    }

    public void close() {
        started = false;
    }

    private static RoutePrefix parsePrefix(String value) throws Exception {
        int slash = value.indexOf('/');
        if (slash < 0) {
            throw new Exception("inbound/tun: address without prefix: " + value);
        }
        return new RoutePrefix(value.substring(0, slash), Integer.parseInt(value.substring(slash + 1)));
    }
}
