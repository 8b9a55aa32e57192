/*
 * Drives the DiskLruCache used for images in a temporary folder, with two string values per key.
 * The tests cover editing, committing, aborting, reading and removing, then reopening from the
 * journal and trimming to the size limit. Finally, the cache is reopened with a different version
 * argument, and again after a bad line is appended to the journal.
 */
package cn.norvavio.qing.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image disk cache's journal: two values per key, as image/loader/DiskCache opens it. */
@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes both values before commit, because the cache is opened with two values per key.
     */
    private static void put(DiskLruCache cache, String key, String image, String size) throws Exception {
        Editor editor = cache.edit(key);
        editor.write(0, image);
        editor.write(1, size);
        editor.commit();
    }

    /**
     * Returns the first line of one value, or null when the key has no readable entry. The
     * snapshot is closed even if reading fails.
     */
    private static String read(DiskLruCache cache, String key, int index) throws Exception {
        Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        try {
            return new BufferedReader(new InputStreamReader(snapshot.getInputStream(index), "UTF-8")).readLine();
        } finally {
            snapshot.close();
        }
    }

    @Test
    public void editCommitGetAndRemove() throws Exception {
        // The 2 matches the two values each entry holds, and 1000 is the size limit, far above
        // what these entries need.
        DiskLruCache cache = DiskLruCache.open(folder.getRoot(), 1, 2, 1000);
        put(cache, "a", "pixels", "4:3");
        assertEquals("pixels", read(cache, "a", 0));
        assertEquals("4:3", read(cache, "a", 1));

        Editor open = cache.edit("b");
        assertNull("a second editor of one key", cache.edit("b"));
        open.write(0, "half");
        assertNull("an unpublished edit is read", cache.get("b"));
        open.abort();
        assertNull(cache.get("b"));
        // Nothing was ever committed for "b", so removing it finds nothing.
        assertFalse(cache.remove("b"));

        Editor replace = cache.edit("a");
        // Only value 0 is rewritten. Value 1 keeps its committed text, as the next assertions
        // show.
        replace.write(0, "new pixels");
        replace.commit();
        assertEquals("new pixels", read(cache, "a", 0));
        assertEquals("4:3", read(cache, "a", 1));

        assertTrue(cache.remove("a"));
        assertNull(cache.get("a"));
        // Removing an entry also deletes its value files, named key.index.
        assertFalse(new File(folder.getRoot(), "a.0").exists());
    }

    @Test
    public void reopeningReplaysTheJournalAndTrimsToMaxSize() throws Exception {
        // With a limit of 25, "a" and "b" each take 4 + 3 = 7 bytes.
        DiskLruCache cache = DiskLruCache.open(folder.getRoot(), 1, 2, 25);
        put(cache, "a", "aaaa", "1:1");
        put(cache, "b", "bbbb", "1:1");
        put(cache, "gone", "gggg", "1:1");
        cache.remove("gone");
        // An edit left open without commit or abort, so reopening meets it half done.
        cache.edit("crashed").write(0, "never committed");
        // Reading "a" makes it more recent than "b", which decides what gets evicted later.
        read(cache, "a", 0);
        cache.flush();

        DiskLruCache reopened = DiskLruCache.open(folder.getRoot(), 1, 2, 25);
        assertEquals("bbbb", read(reopened, "b", 0));
        assertEquals("aaaa", read(reopened, "a", 0));
        assertNull(reopened.get("gone"));
        assertNull(reopened.get("crashed"));
        // Reopening discards the uncommitted edit and its temporary file.
        assertFalse(new File(folder.getRoot(), "crashed.0.tmp").exists());

        // Over maxSize, flush drops the least recently used entry (b: a was read last).
        put(reopened, "c", "cccccccccccc", "1:1");
        reopened.flush();
        assertNull(reopened.get("b"));
        assertNotNull(reopened.get("a"));
        assertNotNull(reopened.get("c"));
    }

    @Test
    public void aJournalOfAnotherLayoutIsRebuiltEmpty() throws Exception {
        DiskLruCache cache = DiskLruCache.open(folder.getRoot(), 1, 2, 1000);
        put(cache, "a", "aaaa", "1:1");
        cache.flush();

        // The second argument differs from the one the journal was written with, so the old
        // entries are dropped.
        DiskLruCache other = DiskLruCache.open(folder.getRoot(), 2, 2, 1000);
        assertNull(other.get("a"));
        List<String> journal = Files.readAllLines(new File(folder.getRoot(), "journal").toPath());
        // The rebuilt journal has only its header lines, and the version argument "2" is the third
        // of them.
        assertEquals("2", journal.get(2));
        assertEquals(5, journal.size());

        // Appends a line the journal cannot parse. Opening again still gives a working cache, even
        // though the journal contains a line it cannot read.
        FileWriter garbage = new FileWriter(new File(folder.getRoot(), "journal"), true);
        garbage.write("BOGUS line\n");
        garbage.close();
        DiskLruCache rebuilt = DiskLruCache.open(folder.getRoot(), 2, 2, 1000);
        put(rebuilt, "b", "bbbb", "1:1");
        assertEquals("bbbb", read(rebuilt, "b", 0));
    }
}
