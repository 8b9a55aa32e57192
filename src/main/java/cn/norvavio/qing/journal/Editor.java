/*
 * Gives write access to the value files of one cache entry. Each stream targets the entry's dirty
 * file and is wrapped so that failures only set hasErrors, and commit or abort then hands the edit
 * back to the cache.
 */
package cn.norvavio.qing.journal;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class Editor {
    final DiskLruCache cache;
    final Entry entry;
    boolean hasErrors;
    Editor(DiskLruCache cache, Entry entry) {
        this.cache = cache;
        this.entry = entry;

    }
    public OutputStream newOutputStream(int index) throws FileNotFoundException {
        synchronized (cache) {
            // Checked under the cache lock, so an editor that is no longer the entry's current one
            // cannot open streams.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            return new FaultHidingOutputStream(this, new FileOutputStream(entry.getDirtyFile(index)));
        }
    }

    /**
     * Writes the string as UTF-8 to the value at the given index.
     */
    public void write(int index, String string) throws IOException {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(newOutputStream(index), DiskLruCache.UTF_8);
            writer.write(string);
        } finally {
            DiskLruCache.closeQuietly(writer);
        }
    }

    public void commit() throws IOException {

        // After a failed write the edit is still completed, with the flag false, and the key is
        // then removed.
        if (hasErrors) {
            DiskLruCache.completeEdit(cache, this, false);
            cache.remove(entry.key);
        } else {
            DiskLruCache.completeEdit(cache, this, true);
        }
    }
    public void abort() throws IOException {
        DiskLruCache.completeEdit(cache, this, false);
    }

}
