/*
 * Read-side view of one entry, holding an open input stream per value index; callers read through
 * getInputStream, and closing the snapshot closes every stream quietly.
 */
package cn.norvavio.qing.journal;

import java.io.Closeable;
import java.io.InputStream;

public final class Snapshot implements Closeable {
    final DiskLruCache cache;
    private final String key;
    private final long sequenceNumber;
    private final InputStream[] ins;
    Snapshot(DiskLruCache cache, String key, long sequenceNumber, InputStream[] ins) {
        this.cache = cache;
        this.key = key;
        this.sequenceNumber = sequenceNumber;
        this.ins = ins;
    }
    public InputStream getInputStream(int index)  {
        // An index outside the stream array throws ArrayIndexOutOfBoundsException.
        return ins[index];
    }

    /** Closes the input streams. */
    @Override public void close() {
        for (InputStream in : ins) {
            DiskLruCache.closeQuietly(in);
        }
    }
}
