/*
 * Decodes HPACK header-block primitives from an okio source: prefix-coded integers, raw or
 * Huffman-coded strings, and index lookups against the static table followed by a dynamic table.
 * The dynamic table is an array filled from its end toward its front, so headerTableIndex is the
 * free slot just below the newest entry and the oldest entry sits in the last slot.
 * insertIntoDynamicTable evicts from the old end through evictToRecoverBytes until the byte budget
 * fits, and grows the array when it is full. getName maps one combined index onto either table.
 */
package app.hpack;

import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Hpack;
import okio.Source;

import java.io.EOFException;
import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class HpackReader {
    /**
     * Sum of hpackSize over stored entries, kept within maxDynamicTableByteCount by
     * insertIntoDynamicTable.
     */
    public int dynamicTableByteCount;
    public Header[] dynamicTable;
    public int headerCount;
    /**
     * Next free slot; live entries occupy headerTableIndex + 1 through the array's last slot.
     */
    public int headerTableIndex;
    public int maxDynamicTableByteCount;
    public final BufferedSource source;

    /**
     * Every header passed to insertIntoDynamicTable is appended here, including ones too large to
     * store.
     */
    public final ArrayList headerList = new ArrayList();

    public HpackReader(Source source) {
        super();
        this.maxDynamicTableByteCount = 4096;
        this.source = Okio.buffer(source);
        dynamicTable = new Header[8];
        // Starts at the last of the eight slots because entries are placed from the end backwards.
        headerTableIndex = 7;
    }

    /**
     * Walks from the oldest entry toward the newest, subtracting sizes until the requested bytes
     * are recovered, then shifts the survivors toward the end so they stay contiguous. Example:
     * length 8, entries in slots 5 to 7, index 4; evicting one moves slots 5 and 6 to 6 and 7 and
     * sets the index to 5. Returns how many entries were dropped; zero or negative input does
     * nothing.
     */
    public final int evictToRecoverBytes(int bytesToRecover) {
        int evicted = 0;
        if (bytesToRecover > 0) {
            for (int i = dynamicTable.length - 1; i >= headerTableIndex && bytesToRecover > 0; i--) {
                Header entry = dynamicTable[i];
                bytesToRecover -= entry.hpackSize;
                dynamicTableByteCount -= entry.hpackSize;
                headerCount--;
                evicted++;
            }
            int startIndex = headerTableIndex + 1;
            int destIndex = headerTableIndex + 1 + evicted;
            System.arraycopy(dynamicTable, startIndex, dynamicTable, destIndex, headerCount);
            headerTableIndex += evicted;
        }
        return evicted;
    }

    /**
     * Indices inside the static table return its name directly; larger ones subtract the static
     * length and count from the newest dynamic entry, so an index equal to the static length maps
     * to slot headerTableIndex + 1. Anything outside the array throws.
     */
    public final ByteString getName(int index) throws IOException {
        if (index >= 0 && index <= Hpack.INSTANCE.getSTATIC_HEADER_TABLE().length - 1) {
            return Hpack.INSTANCE.getSTATIC_HEADER_TABLE()[index].name;
        }
        int dynamicIndex = index - Hpack.INSTANCE.getSTATIC_HEADER_TABLE().length;
        int tableIndex = headerTableIndex + 1 + dynamicIndex;
        if (tableIndex >= 0 && tableIndex < dynamicTable.length) {
            return dynamicTable[tableIndex].name;
        }
        throw new IOException("Header index too large " + (index + 1));
    }

    public final void insertIntoDynamicTable(Header entry) {
        headerList.add(entry);
        int delta = maxDynamicTableByteCount;
        int deltaValue = entry.hpackSize;
        // An entry larger than the whole budget empties the table and is not stored.
        if (deltaValue > delta) {
            Arrays.fill(dynamicTable, null);
            headerTableIndex = dynamicTable.length - 1;
            headerCount = 0;
            dynamicTableByteCount = 0;
            return;
        }
        // Bytes over budget once this entry is added; evictToRecoverBytes ignores values of zero
        // or less.
        int oldEntries = (dynamicTableByteCount + deltaValue) - delta;
        evictToRecoverBytes(oldEntries);
        int addedHeader = headerCount + 1;
        // When full, the array doubles and old entries move to its upper half, with the index set
        // to the old length minus one, just below them. Example: 8 full slots become slots 8 to 15
        // of 16, next free slot 7.
        if (addedHeader > dynamicTable.length) {
            Header[] doubled = new Header[dynamicTable.length * 2];
            System.arraycopy(dynamicTable, 0, doubled, dynamicTable.length, dynamicTable.length);
            headerTableIndex = dynamicTable.length - 1;
            this.dynamicTable = doubled;
        }
        // Post-decrement stores into the free slot and moves the index down for the next insert.
        int index = headerTableIndex--;
        this.dynamicTable[index] = entry;
        headerCount++;
        dynamicTableByteCount += deltaValue;
    }

    public final ByteString readByteString() throws IOException {
        byte firstByte = source.readByte();
        // Bit 0x80 of the first byte flags Huffman coding; the other seven bits start the length,
        // read through readInt with a 127 mask.
        boolean isHuffmanEncoded = (firstByte & 0x80) == 128;
        long length = readInt(firstByte & 0xFF, 127);
        if (isHuffmanEncoded) {
            Buffer decodedBytes = new Buffer();
            HuffmanNode root = Huffman.ROOT;
            HuffmanNode huffNode = root;
            // bitBuf accumulates input bits and bitCount is how many of its low bits are
            // unconsumed; bits pushed off the int's top are never read again because each lookup
            // masks to 8 bits.
            int bitBuf = 0;
            int bitCount = 0;
            for (int i = 0; (long) i < length; i++) {
                byte byteVal = source.readByte();
                bitBuf = bitBuf << 8 | byteVal & 0xFF;
                bitCount += 8;
                while (bitCount >= 8) {
                    HuffmanNode[] childNodes = huffNode.children;
                    // The next 8 unconsumed bits index a 256-way child table. A leaf consumes only
                    // its terminalBitCount bits and restarts at the root, leaving the rest for the
                    // next lookup; an inner node consumes all 8 and descends.
                    int index = bitBuf >>> (bitCount - 8) & 0xFF;
                    huffNode = childNodes[index];
                    if (huffNode.children == null) {
                        decodedBytes.writeByte(huffNode.symbol);
                        bitCount -= huffNode.terminalBitCount;
                        huffNode = root;
                        continue;
                    }
                    bitCount -= 8;
                }
            }
            // Flush the remaining bits that end in a leaf
            while (bitCount > 0) {
                HuffmanNode[] childNodes = huffNode.children;
                // Remaining bits are left-aligned into an 8-bit index with zero fill; the loop
                // stops at an inner node or a code longer than the bits left, treating those bits
                // as padding.
                int index = bitBuf << (8 - bitCount) & 0xFF;
                HuffmanNode child = childNodes[index];
                if (child.children != null || child.terminalBitCount > bitCount) {
                    break;
                }
                decodedBytes.writeByte(child.symbol);
                bitCount -= child.terminalBitCount;
                huffNode = root;
            }
            return decodedBytes.readByteString();
        } else {
            return source.readByteString(length);
        }
    }

    /**
     * Decodes a prefix integer: a prefix below the mask is the value itself, otherwise 7-bit
     * groups follow, least significant first, until a byte without 0x80. Example: first byte 31
     * with mask 31, then 154 and 10, gives 31 + 26 + (10 << 7) = 1337.
     */
    public final int readInt(int firstByte, int prefixMask) throws IOException {
        int prefix = firstByte & prefixMask;
        if (prefix < prefixMask) {
            return prefix;
        }
        long result = prefixMask;
        int shift = 0;
        while (true) {
            byte nextByte = source.readByte();
            int unsigned = nextByte & 0xFF;
            if ((nextByte & 0x80) == 0) {
                long total = result + ((long) unsigned << shift);
                if (total > Integer.MAX_VALUE) {
                    throw new EOFException("HPACK integer too large");
                }
                return (int) total;
            }
            result += (long) (nextByte & 0x7F) << shift;
            shift += 7;
            // Allows at most four continuation bytes and rejects totals past Integer.MAX_VALUE,
            // both reported as EOFException.
            if (shift > 28 || result > Integer.MAX_VALUE) {
                throw new EOFException("HPACK integer too large");
            }
        }
    }
}
