/*
 * Checks the details screen for file and note cards. Covered: the remark list and its paging,
 * adding remarks and replies, the mention picker, remark text shown as written, and deleting a
 * note through the toolbar menu. openFile launches a file card and settles until the screen's
 * loads are done. remarks() reads the card's remark contents back from the server, so each test
 * can check the server as well as the screen. actionMenu finds the toolbar's menu view depth
 * first.
 */
package cn.norvavio.qing.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.LastRemark;
import cn.norvavio.qing.sync.model.Note;
import cn.norvavio.qing.ui.mention.MentionActivity;
import cn.norvavio.qing.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that remark rows show below the file card. */
@Config(qualifiers = "h1200dp")
public class DetailsActivityTest extends DetailsTestBase {

    /**
     * Settles so that the card and its first page of remarks are loaded before the screen is
     * returned.
     */
    private Activity openFile(FileItem item) {
        host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), item.fileId, "file", item.name));
        settle();
        return host.current();
    }

    private List<String> remarks(String cardId) throws Exception {
        List<String> out = new ArrayList<String>();
        // Asks for up to 100 remarks. The reply check expects index 0 to be the newest remark.
        for (Object r : (ArrayList) QingApi.listCardRemarks(session, cardId, "up", "0", 100L).data) {
            out.add(((LastRemark) r).content);
        }
        return out;
    }

    @Test
    public void fileDetailsShowRemarksAndLoadMore() throws Exception {
        login("alice");
        FileItem item = upload("report.txt", "hello");
        String cardId = ((ActivityEntry) QingApi.getCard(session, item.fileId, "file").data).id;
        // 45 remarks are more than one page of 40, so the screen has older ones left to load.
        for (int i = 0; i < 45; i++) {
            QingApi.addRemark(session, cardId, "0", "remark " + i);
        }
        Activity details = openFile(item);
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("report.txt"));
        assertTrue(texts.toString(), texts.contains("45 remarks"));
        ListView list = (ListView) details.findViewById(R.id.qing_details_list_view);
        // The header, 40 remarks (newest first) and the footer.
        assertEquals(42, list.getAdapter().getCount());
        // Index 0 is the header, so index 1 is the newest remark, "remark 44".
        assertEquals("remark 44", ((LastRemark) list.getAdapter().getItem(1)).content);

        // Scrolling to the bottom loads the 5 older ones.
        list.setSelection(41);
        // One settle lays out the new selection before the idle scroll event is sent.
        host.settle();
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The full settle waits for the thread that fetches the older page.
        settle();
        // 42 + 5 = 47 rows: header, all 45 remarks and the footer.
        assertEquals(47, list.getAdapter().getCount());
        // Index 45 holds the 45th and oldest remark, "remark 0"; the footer is at 46.
        assertEquals("remark 0", ((LastRemark) list.getAdapter().getItem(45)).content);
    }

    @Test
    public void addRemarkAndReply() throws Exception {
        login("alice");
        FileItem item = upload("report.txt", "hello");
        String cardId = ((ActivityEntry) QingApi.getCard(session, item.fileId, "file").data).id;
        Activity details = openFile(item);
        EditText input = (EditText) details.findViewById(R.id.qing_message_edit_text);

        input.setText("looks good");
        details.findViewById(R.id.wps_qing_send).performClick();
        settle();
        // The server holds exactly the one remark that was sent.
        assertEquals("[looks good]", remarks(cardId).toString());
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("looks good"));
        assertTrue(texts.toString(), texts.contains("Remark added"));

        // Reply on the remark's row: the input names its author.
        ListView list = (ListView) details.findViewById(R.id.qing_details_list_view);
        // Child 0 is the header, so child 1 is the new remark's row; the tall screen keeps it laid
        // out.
        list.getChildAt(1).findViewById(R.id.action_button).performClick();
        // The hint names the remark's author, and the sent reply carries that prefix in front of
        // the typed text.
        assertEquals("@alice:", input.getHint().toString());
        input.setText("thanks");
        details.findViewById(R.id.wps_qing_send).performClick();
        settle();
        assertEquals("@alice:thanks", remarks(cardId).get(0));

        // The freshly opened screen knows the user's role: '@' opens the mention picker.
        input.setText("@");
        settle();
        // opened() throws unless a MentionActivity was created.
        opened(MentionActivity.class);
    }

    @Test
    public void aRemarkThatNamesTheVersionMarkerShowsAsText() throws Exception {
        login("alice");
        FileItem item = upload("report.txt", "hello");
        String cardId = ((ActivityEntry) QingApi.getCard(session, item.fileId, "file").data).id;
        // The remark contains "[v]", and the screen must show it unchanged.
        QingApi.addRemark(session, cardId, "0", "fixed in [v]");
        List<String> texts = AppHost.visibleTexts(openFile(item));
        assertTrue(texts.toString(), texts.contains("fixed in [v]"));
    }

    @Test
    public void noteDetailsAndDeleteNote() throws Exception {
        login("alice");
        // Setting the base class's group field makes the note go to the user's private group, the
        // same group upload() would use.
        group = (GroupInfo) QingApi.getPrivateGroup(session).data;
        Note note = (Note) QingApi.createNote(session, group.groupId, "Plan", "Ship on Friday").data;
        Activity details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), note.id, "note", "Plan"));
        settle();
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Ship on Friday"));
        assertTrue(texts.toString(), texts.contains("Note"));

        // The owner's more menu: Delete note, confirmed.
        actionMenu(details.getWindow().getDecorView()).getChildAt(0).performClick();
        ((DetailsActivity) details).popupMenu.performItemClick(1);
        // One settle shows the confirm dialog, so that dialog() finds it as the latest.
        host.settle();
        press(dialog(), "OK");
        assertTrue(details.isFinishing());
        assertEquals(104, shadowOf(details).getResultCode());
        // After deletion the server no longer finds the note's card.
        assertEquals("cardNotFound", QingApi.getCard(session, note.id, "note").result);
    }

    /**
     * Depth-first search for the first ActionMenuView; null when the tree has none.
     */
    private static ViewGroup actionMenu(View view) {
        if (view instanceof ActionMenuView) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = actionMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
