/*
 * Tree node for the byte-at-a-time Huffman decoder. Both constructors are package-private, so only
 * app.hpack builds nodes. A null children array marks a terminal.
 */
package app.hpack;

/**
 * A node of the HPACK Huffman decoding tree: either 256 children, or a terminal that decodes to
 * the byte symbol using the last terminalBitCount bits of its code.
 */
public final class HuffmanNode {
    public final int symbol;
    public final int terminalBitCount;
    public final HuffmanNode[] children;

    HuffmanNode() {
        this.symbol = 0;
        this.terminalBitCount = 0;
        this.children = new HuffmanNode[256];
    }

    HuffmanNode(int symbol, int bits) {
        this.symbol = symbol;
        this.terminalBitCount = bits;
        this.children = null;
    }
}
