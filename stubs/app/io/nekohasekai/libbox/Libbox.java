// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine and moves no traffic. It checks the setup, parses the config
// it is given, refuses one without a tun inbound or an outbound, and drives the app's platform
// interface as a tunnel start would: it watches the default interface, asks the app to open the
// TUN with the config's address and routes, and reports log lines to the connected command clients.
package io.nekohasekai.libbox;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Libbox {
    public static final int CommandLog = 0;

    public static final int LOG_ERROR = 2;
    public static final int LOG_WARN = 3;
    public static final int LOG_INFO = 4;

    static final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    static SetupOptions setupOptions;

    private Libbox() {
    }

    /** Makes the working and temporary folders; every path is required. */
    public static void setup(SetupOptions options) throws Exception {
        if (options.basePath == null || options.workingPath == null || options.tempPath == null) {
            throw new Exception("setup: base, working and temp paths are required");
        }
        for (String path : new String[]{options.workingPath, options.tempPath}) {
            File dir = new File(path);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new Exception("setup: cannot create " + path);
            }
        }
        setupOptions = options;
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platformInterface) {
        return new CommandServer(handler, platformInterface);
    }

    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options);
    }

    /**
     * Delivers each line at once, on the caller's thread, to every connected client, whereas
     * libbox sends log lines to its clients over the command server's connection.
     */
    static void log(int level, String message) {
        for (CommandClient client : clients) {
            client.deliver(new LogEntry(level, message));
        }
    }
}
