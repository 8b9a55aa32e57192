/*
 * Tests the messages section in a group that alice, the app's user, shares with bob. Bob's notes
 * mention alice, and alice's remarks on cards fill the sent list. Notes and remarks are created on
 * the test server first, and the section is then opened from the drawer row at POSITION_RECENT.
 * The section holds two MessageListView lists, received first and sent second, in a ViewPager
 * switched by a TabControl. The tests cover page size and loading more, the order within each
 * list, opening a card, and the failure page's retry. The helpers search the window's view tree
 * and read Comment items through the list adapters.
 */
package cn.norvavio.qing.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.Comment;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.main.NavigationMenuAdapter;
import cn.norvavio.qing.widget.TabControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MessagesTest extends AppTestBase {

    /**
     * Bob's own session, used to post notes that mention alice.
     */
    private Session bob;
    private GroupInfo group;

    /** alice, the app's user, and bob share a group. */
    @Before
    public void groupOfTwo() throws Exception {
        login("alice");
        bob = Session.fromJson(new JSONObject(server.createUser("bob")));
        // Alice creates the group and bob joins it with the check code from its join URL.
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        CheckedUrl join = (CheckedUrl) QingApi.getGroupJoinUrl(session, group.id).data;
        QingApi.joinGroupWithCode(bob, group.id, join.checkCode);
    }

    @Test
    public void receivedAndSentListInOrderLoadMoreAndOpenTheCard() throws Exception {
        // Posts 45 notes, more than the first page of 40, so loading more has 5 rows to fetch.
        for (int i = 0; i < 45; i++) {
            QingApi.createNote(bob, group.id, "n" + i, "@alice note " + i);
        }
        // Alice remarks on cards.get(1) first and then on cards.get(0), so "second remark" is the
        // newer of the two.
        ArrayList cards = (ArrayList) QingApi.listGroupCards(session, group.id, "up", 0, 30L).data;
        QingApi.addRemark(session, ((ActivityEntry) cards.get(1)).id, "0", "first remark");
        QingApi.addRemark(session, ((ActivityEntry) cards.get(0)).id, "0", "second remark");

        // Launches the main screen directly, without an intent; login() has already stored the
        // session.
        MainActivity main = host.launch(MainActivity.class, null);
        openMessages(main);
        // The lists come in view-tree order: index 0 is received and index 1 is sent.
        List<ListView> lists = messageLists(main);

        // Received: the newest page of 40, newest first; scrolling to its end loads the rest.
        ListView received = lists.get(0);
        // The first page is the newest 40 notes, newest first, so it runs from note 44 down to
        // note 5 (44 − 39).
        assertEquals(40, rows(received).size());
        assertEquals("@alice note 44", rows(received).get(0).content);
        assertEquals("@alice note 5", rows(received).get(39).content);
        // Reaching the end fetches the remaining 5 notes, 4 down to 0, and appends them after note
        // 5.
        scrollToEnd(received);
        assertEquals(45, rows(received).size());
        assertEquals("@alice note 0", rows(received).get(44).content);
        // A second scroll finds nothing new: the count stays at 45 and the list shows the no-more
        // label.
        scrollToEnd(received);
        assertEquals(45, rows(received).size());
        assertTrue(AppHost.visibleTexts(main).contains(main.getString(R.string.load_more_no_more)));

        // Sent: the tab shows the user's remarks, newest first.
        tabs(main).getChildAt(1).performClick();
        host.settle();
        // The tab click moves the pager to page 1, the sent list.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        List<String> texts = AppHost.visibleTexts(main);
        // Both remarks are shown, with the newer "second remark" above "first remark".
        assertTrue(texts.toString(), texts.indexOf("second remark") >= 0
                && texts.indexOf("second remark") < texts.indexOf("first remark"));

        // A row opens its card on the details screen.
        ListView sent = lists.get(1);
        // Clicks the row at adapter position 1 through its on-screen child and the id the adapter
        // gives for that position.
        sent.performItemClick(sent.getChildAt(1), 1, sent.getItemIdAtPosition(1));
        host.settle();
        Activity details = host.current();
        assertTrue(details instanceof DetailsActivity);
        // The details screen's title says it is showing a note.
        assertEquals(details.getString(R.string.qing_title_note), details.getTitle().toString());
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsAgain() throws Exception {
        // One note, so the received list has exactly one row once a load succeeds.
        QingApi.createNote(bob, group.id, "n", "@alice hello");

        // No server answers: each list gives way to the failure page with its retry button.
        QingApp.getInstance().saveLoginName("http://127.0.0.1:9");
        // Because of the stored address, the drawer's load fails as well as the list loads.
        MainActivity main = host.launch(MainActivity.class, null);
        openMessages(main);
        List<ListView> lists = messageLists(main);
        // Two levels above each list is the page view that also holds that list's loading and
        // empty views.
        View receivedPage = (View) lists.get(0).getParent().getParent();
        View sentPage = (View) lists.get(1).getParent().getParent();
        // Both lists failed, so each page shows its failure view with the retry button.
        assertEquals(View.VISIBLE, receivedPage.findViewById(R.id.loading_page_root).getVisibility());
        assertEquals(View.VISIBLE, sentPage.findViewById(R.id.loading_page_root).getVisibility());

        // With the server back, retry loads the list; an empty one says so.
        QingApp.getInstance().saveLoginName(server.getBaseUrl());
        // Retry is pressed on both pages before a single settle, so both loads run together.
        receivedPage.findViewById(R.id.btn_retry).performClick();
        sentPage.findViewById(R.id.btn_retry).performClick();
        host.settle();
        assertEquals(View.GONE, receivedPage.findViewById(R.id.loading_page_root).getVisibility());
        assertEquals("@alice hello", rows(lists.get(0)).get(0).content);
        // Alice has made no remarks in this test, so the sent list is empty and its empty view
        // shows the empty-sent text.
        assertEquals(0, rows(lists.get(1)).size());
        assertEquals(View.VISIBLE, sentPage.findViewById(R.id.empty_view).getVisibility());
        assertEquals(main.getString(R.string.empty_sendlist),
                ((TextView) sentPage.findViewById(R.id.empty_view).findViewById(R.id.text)).getText().toString());
    }

    /**
     * Converts the section's group index into a flat list position, then clicks that position with
     * a null view and POSITION_RECENT as the id.
     */
    private void openMessages(MainActivity main) {
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.nav_drawer);
        int position = menu.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(NavigationMenuAdapter.POSITION_RECENT));
        menu.performItemClick(null, position, NavigationMenuAdapter.POSITION_RECENT);
        host.settle();
    }

    /** Drags the list at its end, as a finger does, so it stops there and asks for more. */
    private void scrollToEnd(ListView list) {
        // Moves the last row on screen first, because the drag below only asks for more when the
        // list is already at its end.
        list.setSelection(list.getCount() - 1);
        host.settle();
        // The gesture is a down, five moves of 20 px upward 10 ms apart, and an up 60 ms after the
        // start. The finger moves from mid-height to 100 px above it, which the list handles as an
        // upward drag at its end.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 100, 0));
        host.settle();
    }

    /**
     * Returns the first TabControl in the view tree; if there is none, get(0) throws.
     */
    private static TabControl tabs(Activity activity) {
        List<TabControl> out = new ArrayList<TabControl>();
        find(activity.getWindow().getDecorView(), TabControl.class, out);
        return out.get(0);
    }

    /**
     * Collects every MessageListView in the window in depth-first order, which is where the
     * received-then-sent order comes from.
     */
    private static List<ListView> messageLists(Activity activity) {
        List<ListView> out = new ArrayList<ListView>();
        find(activity.getWindow().getDecorView(), MessageListView.class, out);
        return out;
    }

    /**
     * Depth-first, parent before children: the view itself is checked first, then each child in
     * index order.
     */
    private static void find(View view, Class<?> cls, List out) {
        if (cls.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
    }

    /**
     * Keeps only the Comment items, in adapter order, so non-comment rows such as headers or
     * footers are not counted.
     */
    private static List<Comment> rows(ListView list) {
        List<Comment> out = new ArrayList<Comment>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Comment) {
                out.add((Comment) item);
            }
        }
        return out;
    }
}
