package V2;

/**
 * A node of the HPACK Huffman decoding tree: either 256 children (d), or a terminal that decodes to
 * the byte b using the last c bits of its code.
 */
public final class y_2 {
    public final int b;
    public final int c;
    public final Object d;

    y_2() {
        this.b = 0;
        this.c = 0;
        this.d = new y_2[256];
    }

    y_2(int symbol, int bits) {
        this.b = symbol;
        this.c = bits;
        this.d = null;
    }
}
