package app.hpack;

import V2.b_2;
import V2.e_2;
import V2.z_2;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

import o2.m_2;

/**
 * Encodes header lists as HPACK. Its dynamic table uses the reader's layout, with the newest entry
 * at nextDynamicTableIndex + 1.
 */
public final class HpackWriter {
    public int dynamicTableByteCount;
    public b_2[] dynamicTable;
    public int dynamicTableHeaderCount;
    public int headerTableSizeSetting;
    public boolean tableSizeChanged;
    public int nextDynamicTableIndex;
    public final b3.g sink;
    public int smallestHeaderTableSizeSetting;

    public HpackWriter(b3.g sink) {
        super();
        this.sink = sink;
        // MAX_VALUE means no smaller table size has been seen since the last block.
        this.smallestHeaderTableSizeSetting = Integer.MAX_VALUE;
        this.headerTableSizeSetting = 4096;
        this.dynamicTable = new b_2[8];
        this.nextDynamicTableIndex = 7;
    }

    /**
     * Drops the oldest entries from the array end until bytesToRecover is covered.
     */
    public final void evictToRecoverBytes(int bytesToRecover) {
        if (bytesToRecover > 0) {
            int evicted = 0;
            for (int i = dynamicTable.length - 1; i >= nextDynamicTableIndex && bytesToRecover > 0; i--) {
                b_2 entry = dynamicTable[i];
                bytesToRecover -= entry.c;
                dynamicTableByteCount -= entry.c;
                dynamicTableHeaderCount--;
                evicted++;
            }
            int start = nextDynamicTableIndex + 1;
            System.arraycopy(dynamicTable, start, dynamicTable, start + evicted, dynamicTableHeaderCount);
            // Clears the freed slots so evicted entries stay unreferenced.
            Arrays.fill(dynamicTable, start, start + evicted, null);
            nextDynamicTableIndex += evicted;
        }
    }

    public final void insertIntoDynamicTable(b_2 entry) {
        int maxSize = headerTableSizeSetting;
        int entrySize = entry.c;
        // An entry larger than the table limit clears the table and is not stored.
        if (entrySize > maxSize) {
            a2.f_2.j0(dynamicTable, 0, dynamicTable.length);
            nextDynamicTableIndex = dynamicTable.length - 1;
            dynamicTableHeaderCount = 0;
            dynamicTableByteCount = 0;
        } else {
            // For example, 4000 used plus 200 new with a limit of 4096 means 104 bytes must be
            // evicted first.
            int bytesToRecover = (dynamicTableByteCount + entrySize) - maxSize;
            evictToRecoverBytes(bytesToRecover);
            int newCount = dynamicTableHeaderCount + 1;
            b_2[] table = dynamicTable;
            if (newCount > table.length) {
                b_2[] doubled = new b_2[table.length * 2];
                System.arraycopy(table, 0, doubled, table.length, table.length);
                // After doubling, the old entries fill the upper half and the next free slot is
                // just below them.
                nextDynamicTableIndex = dynamicTable.length - 1;
                dynamicTable = doubled;
            }
            int index = nextDynamicTableIndex--;
            dynamicTable[index] = entry;
            dynamicTableHeaderCount++;
            dynamicTableByteCount += entrySize;
        }
    }

    public final void writeByteString(b3.j_2 data) throws EOFException {
        b3.g sink = this.sink;
        int dataSize = data.a();
        int i = 0;
        long huffmanBits = 0L;
        for (int j = 0; j < dataSize; j++) {
            byte dataByte = data.d(j);
            // Total Huffman length of the input in bits, from the code-length table.
            huffmanBits += (long) z_2.b[dataByte & 0xFF];
        }
        // Use Huffman coding only when it is shorter than the raw bytes
        if ((int) (huffmanBits + 7 >> 3) < data.a()) {
            // For example, 20 Huffman bits round up to 3 bytes, which is used only if the raw
            // string is longer than 3 bytes.
            b3.g huffmanBuffer = new b3.g();
            int size = data.a();
            long accumulator = 0L;
            int accumulatorBitCount = 0;
            for (; i < size; i++) {
                byte dataByte = data.d(i);
                int symbol = dataByte & 0xFF;
                int code = z_2.a[symbol];
                byte codeBitCount = z_2.b[symbol];
                // Codes are appended most significant bit first, and whole bytes are written as
                // soon as 8 bits are ready.
                accumulator = accumulator << codeBitCount | code;
                accumulatorBitCount += codeBitCount;
                while (accumulatorBitCount >= 8) {
                    accumulatorBitCount -= 8;
                    huffmanBuffer.w((int) (accumulator >> accumulatorBitCount));
                }
            }
            if (accumulatorBitCount > 0) {
                // The last partial byte is padded with 1 bits; 3 leftover bits get five 1s
                // appended.
                huffmanBuffer.w((int) (255L >>> accumulatorBitCount | accumulator << 8 - accumulatorBitCount));
            }
            b3.j_2 huffmanBytes = huffmanBuffer.m(huffmanBuffer.c);
            // The length prefix carries the Huffman flag 0x80.
            writeInt(huffmanBytes.a(), 127, 128);
            sink.t(huffmanBytes);
            return;
        }
        writeInt(data.a(), 127, 0);
        sink.t(data);
    }

    public final void writeHeaders(ArrayList headerBlock) throws EOFException {
        // A pending size change is signalled first with 001xxxxx opcodes: the smallest size seen,
        // if lower, and then the current size.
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
            b_2 header = (b_2) headerBlock.get(i);
            b3.j_2 name = header.a.g();
            Integer staticIndex = (Integer) e_2.b.get(name);
            b3.j_2 value = header.b;
            int headerIndex;
            int headerNameIndex;
            if (staticIndex != null) {
                int index = staticIndex;
                headerNameIndex = index + 1;
                // Only 1-based static indices 2..7 get a value check, against that entry and the
                // next one; other names match by name only.
                if (2 <= headerNameIndex && headerNameIndex < 8) {
                    b_2[] staticTable = e_2.a;
                    if (m_2.a(staticTable[index].b, value)) {
                        headerIndex = headerNameIndex;
                    } else if (m_2.a(staticTable[headerNameIndex].b, value)) {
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
                // Scans dynamic entries newest first. A full match wins; otherwise the first name
                // match is kept.
                for (int j = nextDynamicTableIndex + 1; j < length; j++) {
                    b_2 entry = dynamicTable[j];
                    if (m_2.a(entry.a, name)) {
                        b_2 sameEntry = dynamicTable[j];
                        if (m_2.a(sameEntry.b, value)) {
                            // Dynamic indices continue after the static table, so the newest entry
                            // is static length + 1.
                            headerIndex = e_2.a.length + (j - nextDynamicTableIndex);
                            break;
                        }
                        if (headerNameIndex == -1) {
                            headerNameIndex = j - nextDynamicTableIndex + e_2.a.length;
                        }
                    }
                }
            }

            if (headerIndex != -1) {
                // Fully indexed field: prefix bit 1 with a 7-bit index.
                writeInt(headerIndex, 127, 128);
            } else if (headerNameIndex == -1) {
                // 0x40 is a literal with incremental indexing and a new name. Both strings follow,
                // and the header enters the table.
                sink.w(64);
                writeByteString(name);
                writeByteString(value);
                insertIntoDynamicTable(header);
            } else {
                b3.j_2 prefix = b_2.d;
                // Pseudo-headers other than the authority are never indexed
                if (name.f(prefix, prefix.a()) && !m_2.a(b_2.i, name)) {
                    // Literal without indexing (0000 prefix, 4-bit index), so the table is left
                    // unchanged.
                    writeInt(headerNameIndex, 15, 0);
                    writeByteString(value);
                } else {
                    // Indexed name with incremental indexing (01 prefix, 6-bit index), so the
                    // header enters the table.
                    writeInt(headerNameIndex, 63, 64);
                    writeByteString(value);
                    insertIntoDynamicTable(header);
                }
            }
        }
    }

    /**
     * Values below max fit in the prefix alongside bits. Otherwise max is written, then 7-bit
     * groups low first with the continuation bit set. A value equal to max still ends with a 0
     * byte, and 1337 with max 31 gives 31, 0x9A, 0x0A.
     */
    public final void writeInt(int value, int max, int bits) {
        if (value < max) {
            sink.w(bits | value);
        } else {
            sink.w(bits | max);

            int remainder;
            for (remainder = value - max; remainder >= 128; remainder >>>= 7) {
                sink.w(128 | remainder & 127);
            }

            sink.w(remainder);
        }
    }
}
