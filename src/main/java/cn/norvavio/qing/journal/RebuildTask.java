/*
 * Background job that, holding the cache lock, reprocesses the journal and rebuilds it when the
 * cache reports one is needed, then resets the redundant-operation count. It does nothing if the
 * cache has no journal writer.
 */
package cn.norvavio.qing.journal;

import java.io.IOException;
import java.util.concurrent.Callable;

class RebuildTask implements Callable<Void> {
    final DiskLruCache cache;


    RebuildTask(DiskLruCache cache) {
        this.cache = cache;
    }

    @Override
    public Void call() throws IOException {
        return run();
    }


    public Void run() throws IOException {
        synchronized (cache) {
            if (cache.journalWriter == null) {
                return null;
            }
            cache.processJournal();

            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
                cache.redundantOpCount = 0;
            }
        }

        return null;
    }
}
