/*
 * Tests the main screen's light link section, which has a received list and a sent list. share()
 * uploads files and creates a link for each through QingApi, and openSection() picks the section
 * in the drawer. Each list shows a page of 10 links after a header row, with a footer row until
 * more are loaded, and scrollToEnd triggers loading the rest. Quitting a received link or closing
 * a sent link is checked on the server and in the list.
 */
package cn.norvavio.qing.ui.lightlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.details.DetailsTestBase;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LightLinkListsTest extends DetailsTestBase {

    private Activity main;

    /** Files of the app's user, each shared by a light link. */
    private List<LightlinkInfo> share(String prefix, int count) throws Exception {
        List<LightlinkInfo> links = new ArrayList<LightlinkInfo>();
        for (int i = 0; i < count; i++) {
            FileItem item = upload(prefix + i + ".txt", prefix + " " + i);
            links.add((LightlinkInfo) QingApi.updateLink(session, item.fileId, false).data);
        }
        return links;
    }

    /** The main screen's light link section, chosen in the drawer. */
    private void openSection() {
        // The drawer opens and closes without animation so that the press and the settling happen
        // at once.
        main = host.launch(MainActivity.class, new Intent(host.app(), MainActivity.class));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        press(main.getWindow().getDecorView(), "Light links");
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
    }

    private String name(ListView list, int position) {
        return ((LightlinkInfo) list.getAdapter().getItem(position)).fileName;
    }

    /** Scrolls to the end of the list and lets the fling stop there. */
    private void scrollToEnd(ListView list) {
        // Selecting the last row does not load more by itself; reporting an idle scroll state to
        // the LoadMoreListView is what fetches the next page, as the counts after it show.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Long-presses the row of this position (the header is row 0) and picks a menu item. */
    private void contextMenu(ListView list, int position, String item) {
        // getChildAt counts only the rows on screen, so the index is the position plus one for the
        // header minus the first visible row; with the list at the top, position 0 is child 1.
        list.getChildAt(position + 1 - list.getFirstVisiblePosition()).performLongClick();
        settle();
        press(dialog(), item);
    }

    @Test
    public void receivedListPagesAndQuitsALink() throws Exception {
        login("bob");
        List<LightlinkInfo> links = share("from-bob-", 11);
        group = null;
        Session alice = login("alice");
        for (LightlinkInfo link : links) {
            // alice joins each of bob's links by its sid, which places them in her received list.
            QingApi.joinLink(alice, link.sid, null);
        }
        openSection();
        ListView received = (ListView) main.findViewById(R.id.lightlink_list);
        // Header, 10 links (newest first) and footer.
        assertEquals(12, received.getAdapter().getCount());
        // Row 1, just under the header, holds the newest link.
        assertEquals("from-bob-10.txt", name(received, 1));

        scrollToEnd(received);
        // The second page adds the last link: header, 11 links and footer make 13, with the oldest
        // at position 11.
        assertEquals(13, received.getAdapter().getCount());
        assertEquals("from-bob-0.txt", name(received, 11));

        received.setSelection(0);
        host.settle();
        contextMenu(received, 0, "Quit the link");
        press(dialog(), "OK");
        // After quitting, alice is refused access to that link, and the list moves the next newest
        // link up to row 1.
        assertEquals("PermissionDenied", QingApi.getLink(alice, links.get(10).sid).result);
        assertEquals("from-bob-9.txt", name(received, 1));

        // A row opens the file's details.
        press(received, "from-bob-9.txt");
        List<String> texts = AppHost.visibleTexts(opened(DetailsActivity.class));
        assertTrue(texts.toString(), texts.contains("from-bob-9.txt"));
    }

    @Test
    public void sentListPagesAndClosesALink() throws Exception {
        login("alice");
        List<LightlinkInfo> links = share("to-share-", 12);
        openSection();
        press(main.getWindow().getDecorView(), "Sent");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        ListView sent = (ListView) main.findViewById(R.id.lightlink_list_view);
        // Only the first 10 of the 12 links load, plus the header and footer.
        assertEquals(12, sent.getAdapter().getCount());
        assertEquals("to-share-11.txt", name(sent, 1));

        scrollToEnd(sent);
        // After the second page, the header, 12 links and the footer make 14, with the oldest at
        // position 12.
        assertEquals(14, sent.getAdapter().getCount());
        assertEquals("to-share-0.txt", name(sent, 12));

        sent.setSelection(0);
        host.settle();
        contextMenu(sent, 0, "Close the link");
        press(dialog(), "OK");
        // Closing deletes the link on the server, and the next newest link takes row 1.
        assertEquals("lightLinkNotExist", QingApi.getLink(session, links.get(11).sid).result);
        assertEquals("to-share-10.txt", name(sent, 1));
    }
}
