/*
 * Makes two versions of one file by uploading the same name twice, then opens Versions from its
 * details screen. The test checks the rows the history list shows and downloads each version into
 * the top folder of external storage. Each download is read back from disk to confirm it got its
 * own bytes.
 */
package cn.norvavio.qing.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.details.DetailsTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HistoryActivityTest extends DetailsTestBase {

    @Test
    public void versionsListedAndAnOldOneDownloaded() throws Exception {
        login("alice");
        // The second upload with the same name becomes a new version of the same file; item is
        // that second upload.
        upload("plan.txt", "first draft");
        FileItem item = upload("plan.txt", "second draft");
        Activity details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), item.fileId, "file", item.name));
        settle();
        press(details.getWindow().getDecorView(), "Versions");
        Activity history = host.current();
        assertTrue(history instanceof HistoryActivity);
        List<String> texts = AppHost.visibleTexts(history);
        // subList ends are exclusive: texts 0 to 2 are the current version's row and texts 4 to 6
        // are version 1's row.
        assertEquals(Arrays.asList("Version", "(current)", "alice"), texts.subList(0, 3));
        assertEquals(Arrays.asList("Version", "1", "alice"), texts.subList(4, 7));

        ListView list = (ListView) history.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        // Version 1's download icon, then the SD card's top folder.
        list.getChildAt(1).findViewById(R.id.history_download).performClick();
        settle();
        press(dialog(), "OK");
        assertEquals("first draft", read("plan.txt"));
        // The current version into the same folder gets its own task and its own bytes.
        list.getChildAt(0).findViewById(R.id.history_download).performClick();
        settle();
        press(dialog(), "OK");
        // The name is already taken in that folder, so the second download is saved as "plan
        // (1).txt".
        assertEquals("second draft", read("plan (1).txt"));
    }

    /**
     * Reads a file in the top folder of external storage and decodes its bytes as UTF-8.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()), "UTF-8");
    }
}
