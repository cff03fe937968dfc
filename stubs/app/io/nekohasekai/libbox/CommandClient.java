// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

/** A subscription to the command server's streams, delivered to its handler. */
public final class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private boolean connected;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    public void connect() throws Exception {
        if (connected) {
            return;
        }
        connected = true;
        Libbox.clients.add(this);
        handler.connected();
    }

    public void disconnect() throws Exception {
        connected = false;
        Libbox.clients.remove(this);
    }

    void deliver(LogEntry entry) {
        if (!options.commands.contains(Libbox.CommandLog)) {
            return;
        }
        handler.writeLogs(new LogIterator() {
            private boolean pending = true;

            @Override
            public boolean hasNext() {
                return pending;
            }

            @Override
            public LogEntry next() {
                pending = false;
                return entry;
            }
        });
    }
}
