/*
 * Drives the group screen's upload category dialog under Robolectric. Each test signs in, makes a
 * group and launches the group screen for it, then presses the upload item so the dialog tagged
 * categoryDialog opens. The helper pick finds a dialog row by its label text, clicks it, lets the
 * host settle and returns the activity now on top. The first test checks which picker screen each
 * row opens and that the dialog has closed. The second unmounts external storage while the dialog
 * is open and checks that tapping a row leaves the group screen in front with an unmounted-storage
 * message.
 */
package cn.norvavio.qing.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class UploadDialogTest extends AppTestBase {

    /**
     * Set by each test before pick is called; pick reads the upload item and the fragment manager
     * from it.
     */
    private QuanZiActivity group;

    /** Presses the group screen's upload item, then the dialog row with this label. */
    private Activity pick(String label) {
        group.getWindow().getDecorView().findViewWithTag("upload").performClick();
        // Settling lets the dialog fragment's transaction run, so the lookup by tag below can find
        // it.
        host.settle();
        UploadDialogFragment dialog = (UploadDialogFragment)
                group.getSupportFragmentManager().findFragmentByTag("categoryDialog");
        ListView rows = (ListView) dialog.getDialog().findViewById(R.id.upload_dialog_list_view);
        // Only rows the ListView has laid out as children are searched, so a label matching no
        // laid-out row clicks nothing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.upload_dialog_item_label);
            if (label.equals(text.getText().toString())) {
                // The loop does not stop at the first match, so every row carrying this label is
                // clicked.
                rows.getChildAt(i).findViewById(R.id.progress_item_container).performClick();
            }
        }
        host.settle();
        // The tests compare the class of this returned activity to learn which picker opened.
        return host.current();
    }

    @Test
    public void eachRowOpensItsPickerAndClosesTheDialog() throws Exception {
        login("alice");
        GroupInfo info = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        group = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), info));

        // The documents row opens UploadActivity on its recent-files view, with the group's path
        // shown as the target.
        Activity docs = pick(group.getString(R.string.finder_upload_docs2));
        assertEquals(UploadActivity.class, docs.getClass());
        assertTrue(AppHost.visibleTexts(docs).contains(docs.getString(R.string.recent_file_title)));
        assertTrue(AppHost.visibleTexts(docs).contains("/team"));
        assertNull(group.getSupportFragmentManager().findFragmentByTag("categoryDialog"));
        // Finishing each picker puts the group screen back in front, so the next pick starts from
        // it.
        docs.finish();

        Activity pics = pick(group.getString(R.string.finder_upload_photos));
        assertEquals(UploadPicActivity.class, pics.getClass());
        pics.finish();

        // The all-files row opens the same UploadActivity class; only the storage-root title it
        // shows tells it apart.
        Activity all = pick(group.getString(R.string.finder_upload_all_task));
        assertEquals(UploadActivity.class, all.getClass());
        assertTrue(AppHost.visibleTexts(all).contains(all.getString(R.string.upload_storage_root_name)));
        all.finish();
    }

    @Test
    public void storageGoneWhileTheDialogIsOpenOpensNothing() throws Exception {
        login("alice");
        GroupInfo info = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        group = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), info));
        group.getWindow().getDecorView().findViewWithTag("upload").performClick();
        host.settle();
        // Storage goes away after the dialog is already showing, so what is tested is the check
        // made when a row is tapped, not when the dialog opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        UploadDialogFragment dialog = (UploadDialogFragment)
                group.getSupportFragmentManager().findFragmentByTag("categoryDialog");
        ListView rows = (ListView) dialog.getDialog().findViewById(R.id.upload_dialog_list_view);
        // Row index 2 is clicked directly instead of through pick's label search, because the
        // assertion below needs no new activity to come to the front.
        rows.getChildAt(2).findViewById(R.id.progress_item_container).performClick();
        host.settle();
        assertSame(group, host.current());
        assertTrue(AppHost.visibleTexts(group).contains(group.getString(R.string.storage_unmounted)));
    }
}
