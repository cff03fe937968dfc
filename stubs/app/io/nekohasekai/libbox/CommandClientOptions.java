// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves: only the members
// this app calls. It is no proxy engine; see Libbox.java.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class CommandClientOptions {
    final List<Integer> commands = new ArrayList<>();

    /** Subscribes to a stream, such as Libbox.CommandLog. */
    public void addCommand(int command) {
        commands.add(command);
    }
}
