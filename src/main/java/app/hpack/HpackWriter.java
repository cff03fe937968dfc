/*
 * Encodes HTTP/2 header lists into an okio Buffer per HPACK: each header becomes an indexed
 * reference, a literal with indexing that is then stored in the dynamic table, or a literal
 * without indexing for most pseudo-headers. The dynamic table is laid out like the decoder's,
 * filled from the array's end backwards with nextDynamicTableIndex as the free slot below the
 * newest entry, and oldest entries are evicted to stay within headerTableSizeSetting. writeHeaders
 * first emits pending table-size updates, then uses writeInt for prefix integers and
 * writeByteString for names and values, which picks Huffman or raw bytes by length.
 */
package app.hpack;

import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Hpack;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.ByteString;

public final class HpackWriter {
    public int dynamicTableByteCount;
    public Header[] dynamicTable;
    public int dynamicTableHeaderCount;
    public int headerTableSizeSetting;
    /**
     * When set, the next writeHeaders emits table-size updates before any header.
     */
    public boolean tableSizeChanged;
    public int nextDynamicTableIndex;
    public final Buffer sink;
    /**
     * Lowest size setting seen since the last emitted update; MAX_VALUE means nothing smaller is
     * pending.
     */
    public int smallestHeaderTableSizeSetting;

    public HpackWriter(Buffer sink) {
        super();
        this.sink = sink;
        this.smallestHeaderTableSizeSetting = Integer.MAX_VALUE;
        this.headerTableSizeSetting = 4096;
        this.dynamicTable = new Header[8];
        this.nextDynamicTableIndex = 7;
    }

    /**
     * Drops oldest entries from the array's end until the bytes are recovered, shifts survivors
     * toward the end, and nulls the vacated front slots so the dropped headers are no longer
     * referenced.
     */
    public final void evictToRecoverBytes(int bytesToRecover) {
        if (bytesToRecover > 0) {
            int evicted = 0;
            for (int i = dynamicTable.length - 1; i >= nextDynamicTableIndex && bytesToRecover > 0; i--) {
                Header entry = dynamicTable[i];
                bytesToRecover -= entry.hpackSize;
                dynamicTableByteCount -= entry.hpackSize;
                dynamicTableHeaderCount--;
                evicted++;
            }
            int start = nextDynamicTableIndex + 1;
            System.arraycopy(dynamicTable, start, dynamicTable, start + evicted, dynamicTableHeaderCount);
            Arrays.fill(dynamicTable, start, start + evicted, null);
            nextDynamicTableIndex += evicted;
        }
    }

    public final void insertIntoDynamicTable(Header entry) {
        int maxSize = headerTableSizeSetting;
        int entrySize = entry.hpackSize;
        // An entry bigger than the whole table empties it and is not stored, as HpackReader does
        // for the same input.
        if (entrySize > maxSize) {
            Arrays.fill(dynamicTable, null);
            nextDynamicTableIndex = dynamicTable.length - 1;
            dynamicTableHeaderCount = 0;
            dynamicTableByteCount = 0;
        } else {
            int bytesToRecover = (dynamicTableByteCount + entrySize) - maxSize;
            evictToRecoverBytes(bytesToRecover);
            int newCount = dynamicTableHeaderCount + 1;
            Header[] table = dynamicTable;
            // When full, the array doubles with old entries in its upper half and the free slot
            // just below them; 8 full slots become slots 8 to 15 of 16, next free slot 7.
            if (newCount > table.length) {
                Header[] doubled = new Header[table.length * 2];
                System.arraycopy(table, 0, doubled, table.length, table.length);
                nextDynamicTableIndex = dynamicTable.length - 1;
                dynamicTable = doubled;
            }
            int index = nextDynamicTableIndex--;
            dynamicTable[index] = entry;
            dynamicTableHeaderCount++;
            dynamicTableByteCount += entrySize;
        }
    }

    public final void writeByteString(ByteString data) throws EOFException {
        int dataSize = data.size();
        int i = 0;
        long huffmanBits = 0L;
        // Sums per-byte Huffman code lengths to learn the encoded size before encoding anything.
        for (int j = 0; j < dataSize; j++) {
            byte dataByte = data.getByte(j);
            huffmanBits += Huffman.CODE_LENGTHS[dataByte & 0xFF];
        }
        // Use Huffman coding only when it is shorter than the raw bytes
        if ((int) (huffmanBits + 7 >> 3) < data.size()) {
            Buffer huffmanBuffer = new Buffer();
            int size = data.size();
            long accumulator = 0L;
            int accumulatorBitCount = 0;
            for (; i < size; i++) {
                byte dataByte = data.getByte(i);
                int symbol = dataByte & 0xFF;
                int code = Huffman.CODES[symbol];
                byte codeBitCount = Huffman.CODE_LENGTHS[symbol];
                // Codes are appended into a long accumulator and each complete byte is emitted
                // from its top unconsumed bits; older bits left above are harmless because
                // writeByte keeps only the low 8 bits.
                accumulator = accumulator << codeBitCount | code;
                accumulatorBitCount += codeBitCount;
                while (accumulatorBitCount >= 8) {
                    accumulatorBitCount -= 8;
                    huffmanBuffer.writeByte((int) (accumulator >> accumulatorBitCount));
                }
            }
            if (accumulatorBitCount > 0) {
                // Leftover bits move to the top of a final byte and its low bits are filled with
                // ones. Example: 3 leftover bits 101 give 10100000 | 00011111 = 10111111.
                huffmanBuffer.writeByte((int) (255L >>> accumulatorBitCount | accumulator << 8 - accumulatorBitCount));
            }
            ByteString huffmanBytes = huffmanBuffer.readByteString();
            // Length uses a 7-bit prefix with 0x80 set as the Huffman flag; the raw path writes
            // the same prefix with the flag clear.
            writeInt(huffmanBytes.size(), 127, 128);
            sink.write(huffmanBytes);
            return;
        }
        writeInt(data.size(), 127, 0);
        sink.write(data);
    }

    public final void writeHeaders(ArrayList headerBlock) throws EOFException {
        // If the setting dipped below its current value since the last block, the smallest value
        // is sent first and then the current one, each as a 5-bit prefix update under 0x20.
        if (tableSizeChanged) {
            int smallest = smallestHeaderTableSizeSetting;
            if (smallest < headerTableSizeSetting) {
                writeInt(smallest, 31, 32);
            }
            tableSizeChanged = false;
            smallestHeaderTableSizeSetting = Integer.MAX_VALUE;
            writeInt(headerTableSizeSetting, 31, 32);
        }

        int size = headerBlock.size();
        for (int i = 0; i < size; i++) {
            Header header = (Header) headerBlock.get(i);
            ByteString name = header.name.toAsciiLowercase();
            // The lowercased name maps to the 0-based index of the first static entry with that
            // name; headerNameIndex is its 1-based HPACK index.
            Integer staticIndex = Hpack.INSTANCE.getNAME_TO_FIRST_INDEX().get(name);
            ByteString value = header.value;
            int headerIndex;
            int headerNameIndex;
            if (staticIndex != null) {
                int index = staticIndex;
                headerNameIndex = index + 1;
                // Only 1-based indices 2 to 7 are checked for a full name-value match, against
                // that entry and then the next one; a match on the next one gives index + 2.
                if (2 <= headerNameIndex && headerNameIndex < 8) {
                    Header[] staticTable = Hpack.INSTANCE.getSTATIC_HEADER_TABLE();
                    if (Intrinsics.areEqual(staticTable[index].value, value)) {
                        headerIndex = headerNameIndex;
                    } else if (Intrinsics.areEqual(staticTable[headerNameIndex].value, value)) {
                        headerIndex = index + 2;
                    } else {
                        headerIndex = -1;
                    }
                } else {
                    headerIndex = -1;
                }
            } else {
                headerNameIndex = -1;
                headerIndex = -1;
            }

            if (headerIndex == -1) {
                int length = dynamicTable.length;
                // Scans dynamic entries from newest to oldest; a full match gives an indexed
                // reference, and the first name-only match supplies a name index only when the
                // static table had none. The newest entry gets static length + 1.
                for (int j = nextDynamicTableIndex + 1; j < length; j++) {
                    Header entry = dynamicTable[j];
                    if (Intrinsics.areEqual(entry.name, name)) {
                        if (Intrinsics.areEqual(entry.value, value)) {
                            headerIndex = Hpack.INSTANCE.getSTATIC_HEADER_TABLE().length + (j - nextDynamicTableIndex);
                            break;
                        }
                        if (headerNameIndex == -1) {
                            headerNameIndex = j - nextDynamicTableIndex + Hpack.INSTANCE.getSTATIC_HEADER_TABLE().length;
                        }
                    }
                }
            }

            if (headerIndex != -1) {
                // Indexed field: 7-bit prefix with 0x80 set.
                writeInt(headerIndex, 127, 128);
            } else if (headerNameIndex == -1) {
                // 0x40 alone starts a literal with incremental indexing and a new name, so the
                // name string precedes the value.
                sink.writeByte(64);
                writeByteString(name);
                writeByteString(value);
                insertIntoDynamicTable(header);
            } else {
                // Pseudo-headers other than the authority are never indexed
                if (name.startsWith(Header.PSEUDO_PREFIX) && !Intrinsics.areEqual(Header.TARGET_AUTHORITY, name)) {
                    // Literal without indexing: 4-bit name-index prefix, no flag bits, and nothing
                    // enters the table.
                    writeInt(headerNameIndex, 15, 0);
                    writeByteString(value);
                } else {
                    // Literal with incremental indexing: 6-bit name-index prefix under 0x40, then
                    // stored so later headers can reference it.
                    writeInt(headerNameIndex, 63, 64);
                    writeByteString(value);
                    insertIntoDynamicTable(header);
                }
            }
        }
    }

    /**
     * Values below max fit in the prefix beside the flag bits; otherwise the prefix is all ones
     * and the remainder follows in 7-bit groups, low first, with 0x80 on all but the last.
     * Example: 1337 with max 31 writes bits | 31, then 154 (1306 & 127 = 26 plus the flag), then
     * 10.
     */
    public final void writeInt(int value, int max, int bits) {
        if (value < max) {
            sink.writeByte(bits | value);
        } else {
            sink.writeByte(bits | max);

            int remainder;
            for (remainder = value - max; remainder >= 128; remainder >>>= 7) {
                sink.writeByte(128 | remainder & 127);
            }

            sink.writeByte(remainder);
        }
    }
}
