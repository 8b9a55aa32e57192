/*
 * Checks each action on an uploaded file's details screen: opening it in another app, downloading
 * it to external storage, renaming, deleting and preview. openDetails logs in, uploads a file into
 * the private group and opens its card, leaving the item and the screen in fields for the test.
 * Opening in another app is observed through an instrumentation monitor that records the started
 * intent. The file's local copy is then checked for its content and for the record kept for
 * editing it back.
 */
package cn.norvavio.qing.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class FileActionsTest extends DetailsTestBase {

    /**
     * Both fields are set by openDetails, which each test calls first.
     */
    private FileItem item;
    private Activity details;

    private void openDetails(String name, String content) throws Exception {
        login("alice");
        item = upload(name, content);
        details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), item.fileId, "file", item.name));
        settle();
    }

    /**
     * The uploads write UTF-8, so the copies are decoded the same way.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void openDownloadsThenHandsTheFileToAnotherApp() throws Exception {
        openDetails("photo.png", "pixels");
        // A one-element array lets the anonymous monitor hand the captured intent back to the
        // test.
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
        // The type follows the .png name, and the data path points to a local copy holding the
        // uploaded bytes.
        assertEquals("image/png", viewed[0].getType());
        assertEquals("pixels", read(new File(viewed[0].getData().getPath())));
        // Recorded for editing back into the file's own group and folder.
        FileTransmissionTask record = TransferTaskManager.getInstance().getCacheStore()
                .findTask(FileTransmissionTask.buildKey(viewed[0].getData().getPath()));
        // The record is keyed by the local path and keeps the file's group id and parent folder.
        assertEquals(item.groupId, record.remoteName);
        assertEquals(item.parent, record.parentId);
    }

    @Test
    public void downloadToAFolder() throws Exception {
        openDetails("notes.txt", "hello");
        press(details.getWindow().getDecorView(), "Download");
        // The download dialog offers the SD card, and OK saves the file there under its own name.
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("SD card"));
        press(dialog(), "OK");
        assertEquals("hello", read(new File(Environment.getExternalStorageDirectory(), "notes.txt")));
    }

    @Test
    public void renameFile() throws Exception {
        openDetails("notes.txt", "hello");
        press(details.getWindow().getDecorView(), "Rename");
        EditText name = (EditText) dialog().findViewById(R.id.input_edit_text);
        // The rename dialog starts filled with the current name.
        assertEquals("notes.txt", name.getText().toString());
        name.setText("minutes.txt");
        press(dialog(), "OK");
        // The server's metadata confirms the new name, not only the screen.
        assertEquals("minutes.txt", ((FileItem) QingApi.getFileMetadata(session, item.fileId).data).name);
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("minutes.txt"));
        assertTrue(texts.toString(), texts.contains("Renamed"));
    }

    @Test
    public void deleteFile() throws Exception {
        openDetails("notes.txt", "hello");
        press(details.getWindow().getDecorView(), "Delete");
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("Delete \"notes.txt\"?"));
        press(dialog(), "OK");
        // The server no longer has the file, and the screen finishes with result code 104.
        assertEquals("fileNotExists", QingApi.getFileMetadata(session, item.fileId).result);
        assertTrue(details.isFinishing());
        assertEquals(104, shadowOf(details).getResultCode());
    }

    @Test
    public void previewEndsInItsErrorPage() throws Exception {
        openDetails("notes.txt", "hello");
        press(details.getWindow().getDecorView(), "Preview");
        Activity preview = host.current();
        // Preview opens a PreviewActivity on top of the details.
        assertTrue(preview instanceof PreviewActivity);
        List<String> texts = AppHost.visibleTexts(preview);
        // The preview link is signed with the app key, which this build keeps blank.
        assertTrue(texts.toString(), texts.contains("Could not load the preview"));
        press(preview.getWindow().getDecorView(), "Retry");
        // Retrying leaves the same page, with exactly the same visible texts.
        assertEquals(texts, AppHost.visibleTexts(preview));
        press(preview.getWindow().getDecorView(), "Back");
        // Back finishes the preview with result code 116.
        assertEquals(116, shadowOf(preview).getResultCode());
    }
}
