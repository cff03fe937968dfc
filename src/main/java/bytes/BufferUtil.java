/*
 * Helpers over okio Buffer: a hex-digit lookup table, a reader for one UTF-8 line whose newline
 * index is already known, and select, which matches the buffer's leading bytes against an Options
 * trie. select follows the trie through the buffer's circular segment list without consuming any
 * bytes. It returns the option index the trie reaches, the best prefix index seen so far when
 * matching stops early, or -2 when selectTruncated is set and the data ran out before the trie
 * could decide.
 */
package bytes;

import okio.Buffer;
import okio.Options;
import okio.Segment;

import java.io.EOFException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class BufferUtil {
    /**
     * The sixteen lowercase hex ASCII bytes, so a value 0 to 15 indexes its own digit character.
     */
    public static final byte[] HEX_DIGITS;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue((Object)bytes, (String)"this as java.lang.String).getBytes(charset)");
        HEX_DIGITS = bytes;
    }

    /**
     * lineEnd is the index of the '\n' byte; the bytes before it are decoded as UTF-8 and the
     * newline is consumed too. For "ab\r\n" with lineEnd 3, byte 2 is 13, so "ab" is read and
     * skip(2) drops "\r\n". With lineEnd 0 the check is skipped, so an empty string is returned
     * and one byte is skipped.
     */
    public static final String readUtf8Line(long lineEnd, Buffer buffer) throws EOFException {
        Intrinsics.checkNotNullParameter((Object)buffer, (String)"<this>");
        // a line ending in "\r\n" drops the carriage return too
        if (lineEnd > 0L && buffer.getByte(lineEnd - 1L) == 13) {
            String line = buffer.readString(lineEnd - 1L, Charsets.UTF_8);
            buffer.skip(2L);
            return line;
        }
        String line = buffer.readString(lineEnd, Charsets.UTF_8);
        buffer.skip(1L);
        return line;
    }

    public static final int select(Buffer buffer, Options options, boolean selectTruncated) {
        Intrinsics.checkNotNullParameter((Object)buffer, (String)"<this>");
        Intrinsics.checkNotNullParameter((Object)options, (String)"options");
        // A null head means the buffer is empty, so nothing can match.
        Segment head = buffer.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        int pos = head.pos;
        int limit = head.limit;
        byte[] data = head.data;
        Segment segment = head;
        // The last option index found on a node's prefix slot; it is the answer if a later byte
        // fails to match.
        int prefixIndex = -1;
        int triePos = 0;
        navigateTrie: while (true) {
            // Each trie node starts with scanOrSelect and then a prefix index, which is -1 when no
            // option ends at this node.
            int[] trie = options.getTrie$okio();
            int scanOrSelect = trie[triePos];
            int possiblePrefixIndex = trie[triePos + 1];
            triePos += 2;
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            // The node's prefix index is read before this check, so a match that ends exactly at
            // the buffer's end is still recorded.
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                // scan node: a run of bytes that must all match
                int trieLimit = -scanOrSelect + triePos;
                while (true) {
                    nextPos = pos + 1;
                    int value = data[pos] & 0xFF;
                    int nextTriePos = triePos + 1;
                    if (value != trie[triePos]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTriePos == trieLimit;
                    // Segments form a circular list, so arriving back at head means every buffered
                    // byte has been read.
                    if (nextPos == limit) {
                        Intrinsics.checkNotNull((Object)segment);
                        segment = segment.next;
                        Intrinsics.checkNotNull((Object)segment);
                        nextPos = segment.pos;
                        limit = segment.limit;
                        data = segment.data;
                        if (segment == head) {
                            if (!scanComplete) {
                                break navigateTrie;
                            }
                            // The scan finished on the last byte; the outer loop makes one more
                            // pass to pick up that node's prefix index and then stops.
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTriePos];
                        break;
                    }
                    pos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                // select node: one byte picks one of several branches
                nextPos = pos + 1;
                int value = data[pos] & 0xFF;
                // A positive scanOrSelect counts the branches: for 2, trie[triePos] and
                // trie[triePos+1] are bytes, and trie[triePos+2] and trie[triePos+3] are their
                // next steps.
                int selectLimit = triePos + scanOrSelect;
                while (true) {
                    if (triePos == selectLimit) {
                        return prefixIndex;
                    }
                    if (value == trie[triePos]) {
                        nextStep = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            Intrinsics.checkNotNull((Object)segment);
                            nextPos = segment.pos;
                            limit = segment.limit;
                            data = segment.data;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            // A non-negative step is a matched option index; a negative step is the negated trie
            // position of the next node.
            if (nextStep >= 0) {
                return nextStep;
            }
            triePos = -nextStep;
            pos = nextPos;
        }
        // Reached when the data ends, either mid-scan or after the last byte was consumed.
        return selectTruncated ? -2 : prefixIndex;
    }
}
