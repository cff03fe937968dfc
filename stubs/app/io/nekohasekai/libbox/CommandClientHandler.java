// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

/** Receives what a command client subscribed to. */
public interface CommandClientHandler {
    void clearLogs();

    void connected();

    void disconnected(String message);

    void initializeClashMode(StringIterator modeList, String currentMode);

    void setDefaultLogLevel(int level);

    void updateClashMode(String newMode);

    void writeConnectionEvents(ConnectionEvents events);

    void writeGroups(OutboundGroupIterator iterator);

    void writeLogs(LogIterator iterator);

    void writeStatus(StatusMessage message);
}
