/*
 * Checks the group screen QuanZiActivity on one launched instance: its title, its three tabs with
 * their empty states, tab switching, the More menu's Refresh, Sort and Group info, and the New
 * topic button. Server-side changes are made through QingApi between steps, and each step leaves
 * the screen ready for the next.
 */
package cn.norvavio.qing.ui.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.home.GroupDetailActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.publish.PublishActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QuanZiActivityTest extends AppTestBase {

    @Test
    public void groupScreenHasThreeTabsAndItsToolbar() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        host.launch(MainActivity.class, new Intent()); // loads the app's group list
        // Opened by the group's id alone, it finds the group in the app's list.
        Intent byId = new Intent(host.app(), QuanZiActivity.class).putExtra("key_group_id", group.groupId);
        // Only the group id is passed in this intent, unlike createIntent, which takes the whole
        // group.
        QuanZiActivity quan = host.launch(QuanZiActivity.class, byId);
        assertEquals("crew", quan.getSupportActionBar().getTitle());
        List<String> texts = AppHost.visibleTexts(quan);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Topics", "Files", "Members", "No topics yet", "No files here yet", "alice",
                "Upload", "New file", "New topic", "More")));
        ViewPager pager = (ViewPager) quan.findViewById(R.id.pager);
        Ui.click(quan, "Members");
        // Members is the third tab, so the pager sits at index 2.
        assertEquals(2, pager.getCurrentItem());

        // The rename happens on the server only, and the title is checked again after Refresh.
        QingApi.renameGroup(session, group.groupId, "crew 2");
        Ui.more(quan, "Refresh");
        host.settle();
        assertEquals("crew 2", quan.getSupportActionBar().getTitle());

        Ui.more(quan, "Sort");
        host.settle();
        assertTrue(Ui.texts(Ui.dialog(quan, "fileSortDialog").getDialog()).contains("Time modified"));
        // The sort dialog is dismissed so that the later menu taps reach the screen.
        Ui.dialog(quan, "fileSortDialog").dismiss();

        Ui.more(quan, "Group info");
        host.settle();
        assertTrue(host.current() instanceof GroupDetailActivity);
        // Finishing the detail screen returns to the group screen before New topic is tapped.
        host.current().finish();

        Ui.click(quan, "New topic");
        host.settle();
        assertTrue(host.current() instanceof PublishActivity);
    }
}
