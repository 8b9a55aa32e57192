package cn.norvavio.qing.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** Block upload and block download through CloudFileCache against the server stand-in. */
public class CloudFileCacheTest extends AppTestBase {

    /**
     * Lets every transfer run to the end whatever the byte count, so the first two tests never hit
     * a stop.
     */
    private static final Throttle ALL = new Throttle() {
        @Override
        public boolean allow(long bytes, long millis) {
            return true;
        }
    };

    @Test
    public void uploadedBytesDownloadAgain() throws Exception {
        Session alice = login("alice");
        String group = ((GroupInfo) QingApi.getPrivateGroup(alice).data).id;
        // Two 4 MiB blocks, the second one short, each sent in 64 KiB chunks.
        byte[] bytes = new byte[4 * 1024 * 1024 + 100000];
        // A fixed seed gives the same content on each run, so a mismatch points at the transfer
        // and not at the data.
        new Random(7).nextBytes(bytes);
        File local = new File(host.app().getCacheDir(), "report.bin");
        Files.write(local.toPath(), bytes);

        // Here 4,294,304 bytes go up: one full block of 4,194,304 and a second one of 100,000.
        FileItem saved = CloudFileCache.saveCloudFile(alice, group, "0", local, ALL);
        assertEquals("report.bin", saved.name);
        assertEquals(bytes.length, saved.size);

        // Without the local copy the file comes back from the server's blocks.
        CloudFileCache.clearUserCache(alice);
        File opened = CloudFileCache.openCloudFile(alice, saved.fileId, ALL, 0);
        assertArrayEquals(bytes, Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void anEarlierVersionDownloadsFromTheHistory() throws Exception {
        Session alice = login("alice");
        String group = ((GroupInfo) QingApi.getPrivateGroup(alice).data).id;
        File local = new File(host.app().getCacheDir(), "notes.txt");
        Files.write(local.toPath(), "first draft".getBytes());
        // Saving the same name into the same folder again keeps one fileId and adds a version
        // rather than a second file.
        String fileId = CloudFileCache.saveCloudFile(alice, group, "0", local, ALL).fileId;
        Files.write(local.toPath(), "second draft".getBytes());
        assertEquals(fileId, CloudFileCache.saveCloudFile(alice, group, "0", local, ALL).fileId);

        // The current version comes first with historyId "0", so index 1 is the earlier save that
        // holds "first draft".
        List<DownloadTask> versions = (List<DownloadTask>) QingApi.getHistoryRecord(alice, fileId).data;
        assertEquals("0", versions.get(0).historyId);
        DownloadTask first = versions.get(1);
        File opened = CloudFileCache.openHistoryFile(alice, first, first.fileName, ALL);
        assertArrayEquals("first draft".getBytes(), Files.readAllBytes(opened.toPath()));
    }

    /** Stops a transfer past a byte offset, as the user's cancel does, and notes where it began. */
    private static final class Stopper extends Throttle {
        final long stop;
        /**
         * Offset passed to the first allow call of this transfer, or -1 before any call.
         */
        long first = -1;

        Stopper(long stop) {
            this.stop = stop;
        }

        @Override
        public boolean allow(long bytes, long total) {
            first = first < 0 ? bytes : first;
            // Refuses once the offset passes stop, and the transfer then fails with the
            // QingException the test expects.
            return bytes <= stop;
        }

        @Override
        public long getIntervalMillis() {
            return -1;
        }
    }

    @Test
    public void stoppedTransfersResumeAfterTheFirstBlock() throws Exception {
        Session alice = login("alice");
        String group = ((GroupInfo) QingApi.getPrivateGroup(alice).data).id;
        byte[] bytes = new byte[4 * 1024 * 1024 + 300000];
        new Random(11).nextBytes(bytes);
        File local = new File(host.app().getCacheDir(), "film.bin");
        Files.write(local.toPath(), bytes);
        // The file is 4,194,304 + 300,000 bytes, so this stop falls 150,000 bytes into the second
        // block: the first block is complete when the transfer stops and the second is not.
        long stop = 4 * 1024 * 1024 + 150000;

        try {
            CloudFileCache.saveCloudFile(alice, group, "0", local, new Stopper(stop));
            fail("the upload was not stopped");
        } catch (QingException expected) {
        }
        Stopper upload = new Stopper(Long.MAX_VALUE);
        FileItem saved = CloudFileCache.saveCloudFile(alice, group, "0", local, upload);
        // The resumed upload is first asked about offset 4,194,304, so the finished first block
        // was not sent again; the download below is checked the same way.
        assertEquals(4 * 1024 * 1024, upload.first);

        CloudFileCache.clearUserCache(alice);
        try {
            CloudFileCache.openCloudFile(alice, saved.fileId, new Stopper(stop), 0);
            fail("the download was not stopped");
        } catch (QingException expected) {
        }
        Stopper download = new Stopper(Long.MAX_VALUE);
        File opened = CloudFileCache.openCloudFile(alice, saved.fileId, download, 0);
        assertEquals(4 * 1024 * 1024, download.first);
        assertArrayEquals(bytes, Files.readAllBytes(opened.toPath()));
    }
}
