/*
 * Drives the edit-and-upload flow from end to end on a simulated device. Setup stores a document
 * in a group folder. openForEditing installs a fake office package and opens the document for
 * editing from its details screen. It then captures the local cached copy that the office intent
 * points at, and the transfer record keyed by that path. Each test changes the cached bytes and
 * either sends the save broadcast or, with office version 5.5, sends nothing. It then waits on
 * that record before checking the server's version, hash and notification.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.quan.files.WpsReceiver;
import cn.norvavio.qing.ui.transmission.Transfers;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditUploadTest extends AppTestBase {

    /**
     * Used both to install the fake office package and to check which package the edit intent
     * targets.
     */
    private static final String OFFICE = "cn.norvavio.moffice_eng";

    private FileItem file;
    /**
     * cached and record are set only by openForEditing, so saveInTheOfficeApp and every test must
     * call it first.
     */
    private File cached;
    private FileTransmissionTask record;

    /** A document in a folder of the group. */
    @Before
    public void document() throws Exception {
        Transfers.forget();
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        FileItem folder = (FileItem) QingApi.createFolder(session, group.groupId, "0", "minutes").data;
        File local = new File(Environment.getExternalStorageDirectory(), "src/notes.doc");
        Transfers.write(local, 4000, 1);
        // This upload gives the file version 1 on the server, so a successful edit is expected to
        // yield version 2.
        file = CloudFileCache.saveCloudFile(session, group.groupId, folder.fileId, local, null);
    }

    /** With this version of the office app installed, the user opens the document for editing. */
    private void openForEditing(String officeVersion) throws Exception {
        PackageInfo office = new PackageInfo();
        office.packageName = OFFICE;
        // The version name is the only thing that differs between the tests' installs: 5.6 where
        // the test sends the save broadcast, 5.5 where it sends none.
        office.versionName = officeVersion;
        office.applicationInfo = new ApplicationInfo();
        office.applicationInfo.packageName = OFFICE;
        shadowOf(host.app().getPackageManager()).installPackage(office);
        // Registers the office app's start activity so that package manager lookups for it
        // succeed.
        shadowOf(host.app().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(OFFICE, "cn.norvavio.moffice.documentmanager.PreStartActivity2"));
        Activity details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), file.fileId, "file", file.name));
        // The details screen fills in later, so this polls until a visible "Open" text exists
        // before clicking it.
        Transfers.settleUntil(host, () -> find(details.getWindow().getDecorView(), "Open") != null);
        find(details.getWindow().getDecorView(), "Open").performClick();
        Transfers.settleUntil(host, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        // The first edit shows a tip, whose button opens the office app.
        Transfers.settleUntil(host, () -> ShadowDialog.getLatestDialog().findViewById(R.id.edittip_ok_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.edittip_ok_button).performClick();
        // Takes the intent that the tip button started; its data path is the local copy the office
        // app would edit.
        Intent edit = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(OFFICE, edit.getComponent().getPackageName());
        cached = new File(edit.getData().getPath());
        host.settle();
        // The record is looked up by a key built from the cached path, after settling so the task
        // exists; tests then poll this same object's fields.
        record = TransferTaskManager.getInstance().getCacheStore().findTask(FileTransmissionTask.buildKey(cached.getPath()));
    }

    /**
     * Depth-first search that skips any view not VISIBLE together with its whole subtree, and
     * matches a TextView whose full text equals the argument. From a match it climbs to the
     * nearest ancestor that has a click listener. If none has one, it stops at the topmost View
     * and returns that.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The office app tells the app that it has saved the document, as its save broadcast does. */
    private void saveInTheOfficeApp() {
        // An explicit broadcast to WpsReceiver whose OpenFile extra names the saved file, the
        // cached copy.
        Intent saved = new Intent().setComponent(new ComponentName(host.app(), WpsReceiver.class))
                .putExtra("OpenFile", cached.getPath());
        host.app().sendBroadcast(saved);
        // The failing test also passes this wait, so finish marks an ended attempt, not a
        // successful one.
        Transfers.settleUntil(host, () -> record.state == RequestState.RequestState_finish);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    @Test
    public void aSavedEditUploadsTheNewBytesAsTheFilesNextVersion() throws Exception {
        openForEditing("5.6");
        byte[] edited = Transfers.write(cached, 5000, 2);
        // Moves the cached copy's modification time 5 seconds ahead, so its timestamp changes as
        // well as its bytes; the 5.5 test does not do this.
        cached.setLastModified(cached.lastModified() + 5000);
        saveInTheOfficeApp();

        FileItem now = (FileItem) QingApi.getFileMetadata(session, file.fileId).data;
        // Version 1 came from setup, so 2 means exactly one upload of the edit.
        assertEquals(2, now.version);
        assertEquals(Transfers.sha1(edited), now.sha);
        assertEquals(host.app().getString(R.string.notify_upload_succeed),
                notification(2530).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A tap on it shows the file's details.
        notification(2530).contentIntent.send();
        Transfers.settleUntil(host, () -> host.current() instanceof DetailsActivity
                && AppHost.visibleTexts(host.current()).contains("notes.doc"));
        assertTrue(AppHost.visibleTexts(host.current()).contains("notes.doc"));
    }

    @Test
    public void anEditThatCannotBeUploadedIsRetriedFromItsNotification() throws Exception {
        openForEditing("5.6");
        Transfers.write(cached, 0, 3);
        cached.setLastModified(cached.lastModified() + 5000);
        saveInTheOfficeApp();
        assertEquals(host.app().getString(R.string.upload_edit_fail_file_empty), record.errorMessage);
        assertEquals(host.app().getString(R.string.notify_edit_upload_failed),
                notification(2530).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The refused empty edit leaves the server at version 1.
        assertEquals(1, ((FileItem) QingApi.getFileMetadata(session, file.fileId).data).version);

        // The bytes are rewritten before the retry, and the later hash check shows that the retry
        // uploads the file as it is now.
        byte[] fixed = Transfers.write(cached, 3000, 4);
        notification(2530).contentIntent.send();
        // state is already finish from the failed attempt, so the wait also needs checked;
        // otherwise it would pass at once.
        Transfers.settleUntil(host, () -> record.state == RequestState.RequestState_finish && record.checked);
        FileItem now = (FileItem) QingApi.getFileMetadata(session, file.fileId).data;
        assertEquals(2, now.version);
        assertEquals(Transfers.sha1(fixed), now.sha);
    }

    @Test
    public void anOlderOfficeAppsSaveIsSeenByTheWatcherAndUploaded() throws Exception {
        openForEditing("5.5");
        byte[] edited = Transfers.write(cached, 6000, 5);
        // No broadcast is sent here, so the upload can only come from the file change itself being
        // noticed.
        Transfers.settleUntil(host, () -> record.state == RequestState.RequestState_finish && record.checked);

        FileItem now = (FileItem) QingApi.getFileMetadata(session, file.fileId).data;
        assertEquals(2, now.version);
        assertEquals(Transfers.sha1(edited), now.sha);
    }
}
