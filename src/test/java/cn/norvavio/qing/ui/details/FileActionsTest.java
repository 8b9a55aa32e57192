package cn.norvavio.qing.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;

import java.io.File;

import org.junit.Test;

public class FileActionsTest extends DetailsTestBase {

    private FileItem item;
    private Activity details;

    private void openDetails(String name, String content) throws Exception {
        login("alice");
        item = upload(name, content);
        details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), item.fileId, "file", item.name));
        settle();
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void openDownloadsThenHandsTheFileToAnotherApp() throws Exception {
        openDetails("photo.png", "pixels");
        final Intent[] viewed = new Intent[1];
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                viewed[0] = intent;
                return null;
            }
        });
        press(details.getWindow().getDecorView(), "Open with");
        assertEquals(Intent.ACTION_VIEW, viewed[0].getAction());
        assertEquals("image/png", viewed[0].getType());
        assertEquals("pixels", read(new File(viewed[0].getData().getPath())));
        // Recorded for editing back into the file's own group and folder.
        FileTransmissionTask record = TransferTaskManager.getInstance().getCacheStore()
                .findTask(FileTransmissionTask.buildKey(viewed[0].getData().getPath()));
        assertEquals(item.groupId, record.remoteName);
        assertEquals(item.parent, record.parentId);
    }

    @Test
    public void downloadToAFolder() throws Exception {
        openDetails("notes.txt", "hello");
        press(details.getWindow().getDecorView(), "Download");
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("SD card"));
        press(dialog(), "OK");
        assertEquals("hello", read(new File(Environment.getExternalStorageDirectory(), "notes.txt")));
    }
}
