/*
 * Holds what the cache tracks for one key: each value's length, the readable flag, the current
 * editor and the sequence number, plus the clean and dirty file names for each value index.
 */
package cn.norvavio.qing.journal;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class Entry {
    final DiskLruCache cache;
    final String key;
    final long[] lengths; // one value for each file from a key
    boolean readable;
    Editor currentEditor;
    long sequenceNumber;
    Entry(DiskLruCache cache, String key) {
        this.cache = cache;
        this.key = key;
        this.lengths = new long[cache.valueCount];

    }
    public String formatLengths() {
        StringBuilder builder = new StringBuilder();
        // Each length gets a leading space, so lengths {3, 10} give " 3 10".
        for (long l : lengths) {
            builder.append(' ').append(l);
        }
        return builder.toString();
    }

    void setLengths(String[] strings) throws IOException {
        // A wrong count or any non-numeric field ends in the same IOException; if parsing fails
        // part way, the earlier lengths are already overwritten.
        if (strings.length != cache.valueCount) {
            throw invalidLine(strings);
        }
        try {
            for (int i = 0; i < strings.length; ++i) {
                lengths[i] = Long.parseLong(strings[i]);
            }
        } catch (NumberFormatException e) {
            throw invalidLine(strings);
        }
    }


    private IOException invalidLine(String[] strings) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    /**
     * For key "abc" and index 0 the clean file is "abc.0" and the dirty one is "abc.0.tmp", both
     * in the cache directory.
     */
    public File getCleanFile(int index) {
        return new  File(cache.directory, key + "." + index);
    }
    public File getDirtyFile(int index) {
        return new  File(cache.directory, key +  "." + index + ".tmp");
    }

}
