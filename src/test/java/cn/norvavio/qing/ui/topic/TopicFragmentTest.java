/*
 * Drives a group's topic list in QuanZiActivity against the test server. Cards are created through
 * QingApi before the screen opens; the test then pages to older cards, refreshes, and opens a card
 * by tap and by its context menu. The list is checked only through its ActivityEntry items. The
 * second test stops the server before launch and expects the retry button to show.
 */
package cn.norvavio.qing.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.quan.QuanZiActivity;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TopicFragmentTest extends AppTestBase {

    /**
     * Skips adapter items that are not ActivityEntry, so sizes and indexes count cards only; an
     * empty adapter gives an empty list.
     */
    private List<ActivityEntry> entries(ListView list) {
        List<ActivityEntry> entries = new ArrayList<ActivityEntry>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ActivityEntry) {
                entries.add((ActivityEntry) list.getAdapter().getItem(i));
            }
        }
        return entries;
    }

    /** The user scrolls to the bottom of the list and stops there. */
    private void scrollToBottom(TopicListView list) {
        // Reports the last five rows as visible: with 31 items the first visible row is 26. Then
        // it reports the scroll as stopped, and settles so any load it starts has finished. The
        // callers call it only with at least 30 rows.
        int total = list.getAdapter().getCount();
        list.onScroll(list, total - 5, 5, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.settle();
    }

    @Test
    public void topicsListLoadsMoreByTimeAndOpensACard() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        QingApi.createEmptyFile(session, group.groupId, "0", "first.doc"); // the oldest card
        // The assertions take the first page to hold 30 cards, so these notes fill it and the
        // file, created first, is left for page two.
        for (int i = 1; i <= 30; i++) {
            QingApi.createNote(session, group.groupId, "note " + i, "text " + i);
        }
        QuanZiActivity quan = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));
        TopicListView list = (TopicListView) quan.findViewById(R.id.listview);
        assertEquals(30, entries(list).size());
        // Newest first: the last note created heads the list.
        assertEquals("note 30", entries(list).get(0).title);

        scrollToBottom(list);
        assertEquals(31, entries(list).size());
        assertEquals("first.doc", entries(list).get(30).file.name);
        // A second scroll at the end leaves the count at 31.
        scrollToBottom(list); // nothing older
        assertEquals(31, entries(list).size());

        // A pull to refresh after the end reloads page 1, and load more works again.
        ((PullToRefreshContainer) quan.findViewById(R.id.refresh_layout)).startRefresh();
        host.settle();
        // The refresh drops the second page, so the count falls back to 30.
        assertEquals(30, entries(list).size());
        scrollToBottom(list);
        assertEquals(31, entries(list).size());

        Ui.tapRow(list, "note 30");
        host.settle();
        assertTrue(host.current() instanceof DetailsActivity);
        // Finishing the details screen returns to the list for the long press.
        host.current().finish();

        list.getChildAt(1).performLongClick(); // the card's context menu
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(menu).contains("Note"));
        // The menu's choices are the rows of the first ListView in the dialog's window.
        ListView items = Ui.first(menu.getWindow().getDecorView(), ListView.class);
        items.performItemClick(items.getChildAt(0), 0, 0); // open
        host.settle();
        assertTrue(host.current() instanceof DetailsActivity);
    }

    @Test
    public void aFailedFirstLoadOffersRetry() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        // With the server stopped before launch, the first page request cannot succeed.
        server.stop();
        QuanZiActivity quan = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));
        assertTrue(quan.findViewById(R.id.quan_retry_button).isShown());
    }
}
