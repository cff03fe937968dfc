/*
 * Holds up to ten integer settings by id, with a bitmask recording which ids have been set, so
 * unset ids fall back to defaults and merge copies only ids the other instance set.
 */
package app.hpack;

public final class Settings {
    public int presentFlags;
    public final int[] values = new int[10];

    public final int getInitialWindowSize() {
        // Bit 0x80 is id 7's presence flag; without it the window size defaults to 65535.
        if ((presentFlags & 0x80) != 0) {
            return values[7];
        }
        return 65535;
    }

    public final void merge(Settings other) {
        for (int i = 0; i < 10; i++) {
            boolean present = ((1 << i) & other.presentFlags) != 0;
            if (present) {
                int value = other.values[i];
                set(i, value);
            }
        }
    }

    public final void set(int id, int value) {
        // Ids outside 0 to 9 are ignored rather than stored.
        if (id < 0 || id >= values.length) {
            return;
        }
        presentFlags |= 1 << id;
        values[id] = value;
    }
}
