/*
 * Tests the publish screen. Each test starts with alice and bob in one group and alice opening the
 * screen from the group screen's "new_topic" item. Text is typed straight into the field's
 * Editable, and the screen reacts to the change. Typing "@" or pressing the mention button opens
 * MentionActivity. Robolectric does not hand the picker's result back by itself, so returnResult
 * delivers it to the publish screen. The tests cover the publish label and button, the emotion
 * panel, the keyboard and back key, whole-mention deletion, the keyboard's send action after a
 * failed publish, and sending from an empty field. Published notes are checked on the server
 * through listGroupCards.
 */
package cn.norvavio.qing.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.ui.mention.MentionActivity;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PublishActivityTest extends AppTestBase {

    private GroupInfo group;
    /**
     * Kept so the publish result can be handed back to the group screen, which should then show
     * the new note.
     */
    private QuanZiActivity groupScreen;
    private PublishActivity publish;
    private EditText field;

    /** A group of alice and bob; alice opens the publish screen from the group screen's toolbar. */
    @Before
    public void openPublishScreen() throws Exception {
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        String chkcode = ((CheckedUrl) QingApi.getGroupJoinUrl(session, group.id).data).checkCode;
        Session bob = Session.fromJson(new JSONObject(server.createUser("bob")));
        // Bob joins through the check code, so the mention picker has a second member to offer.
        QingApi.joinGroupWithCode(bob, group.id, chkcode);

        groupScreen = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));
        // The toolbar's publish item is found by its tag "new_topic"; clicking it opens the
        // publish screen in front.
        groupScreen.getWindow().getDecorView().findViewWithTag("new_topic").performClick();
        host.settle();
        publish = (PublishActivity) host.current();
        field = (EditText) publish.findViewById(R.id.input_field);
    }

    @Test
    public void noteWithAnEmotionAndAMentionIsPublishedToTheGroupsTopics() throws Exception {
        String publishLabel = publish.getString(R.string.social_publish);
        // While the field is empty the publish label is not visible; typing makes it appear.
        assertFalse(AppHost.visibleTexts(publish).contains(publishLabel));
        type("Hi ");
        assertTrue(AppHost.visibleTexts(publish).contains(publishLabel));

        // An emotion from the panel, then '@' and bob from the mention picker.
        publish.findViewById(R.id.btn_show_emotionpanel).performClick();
        host.settle();
        // Clicks the first item of the first emotion page. It goes in as a text code, which the
        // assertions below expect as "[smile]".
        firstEmotionPage().performItemClick(null, 0, 0);
        // Typing "@" on its own opens the picker, with no button involved.
        type("@");
        MentionActivity picker = (MentionActivity) host.current();
        pickMember(picker, "bob");
        picker.findViewById(R.id.confirmBtn).performClick();
        returnResult(picker);
        // Only one "@" appears before "bob", so the typed "@" is not doubled by the picked
        // mention.
        assertEquals("Hi [smile]@bob ", field.getText().toString());

        publishButton().performClick();
        host.settle();
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        ArrayList cards = (ArrayList) QingApi.listGroupCards(session, group.id, "up", 0, 30L).data;
        // The server's newest card holds the published text exactly, including the trailing space
        // after the mention.
        assertEquals("Hi [smile]@bob ", ((ActivityEntry) cards.get(0)).note.content);

        // Back on the group screen, the topics show the new note.
        shadowOf(groupScreen).receiveResult(publish.getIntent(), Activity.RESULT_OK,
                shadowOf(publish).getResultIntent());
        // After the group screen receives the result and settles, its topics list shows the new
        // note.
        host.settle();
        assertTrue(AppHost.visibleTexts(groupScreen).contains("Hi [smile]@bob "));
    }

    @Test
    public void emotionButtonSwapsPanelAndKeyboardAndBackClosesThePanelFirst() {
        View panel = publish.findViewById(R.id.emotion_panel);
        View emotionButton = publish.findViewById(R.id.btn_show_emotionpanel);
        emotionButton.performClick();
        // Opening the panel also hides the soft keyboard; the second click closes the panel and
        // shows the keyboard again.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(keyboardShown());
        emotionButton.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(keyboardShown());

        emotionButton.performClick();
        // Back first closes the open panel, and the screen stays open.
        pressBack();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(publish.isFinishing());
        pressBack();
        assertTrue(publish.isFinishing());
        // The second back leaves the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(publish).getResultCode());
    }

    @Test
    public void deletingInsideAMentionRemovesItWholeAndUpLeaves() {
        type("Hi ");
        publish.findViewById(R.id.btn_mention_friend).performClick();
        host.settle();
        MentionActivity picker = (MentionActivity) host.current();
        pickMember(picker, "bob");
        picker.findViewById(R.id.confirmBtn).performClick();
        returnResult(picker);
        // The picked mention goes in after "Hi ", followed by a space.
        assertEquals("Hi @bob ", field.getText().toString());

        // Backspace on the "o" of "@bob".
        field.getText().delete(5, 6);
        // In "Hi @bob ", index 5 is the "o". Deleting it removes the whole "@bob" but keeps the
        // space that followed it, which leaves two spaces.
        assertEquals("Hi  ", field.getText().toString());

        // The home button also leaves with RESULT_CANCELED.
        shadowOf(publish).clickMenuItem(android.R.id.home);
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(publish).getResultCode());
    }

    @Test
    public void keyboardSendPublishesAndAFailedPublishKeepsTheText() throws Exception {
        // Stores an address where no server answers, so the first send fails.
        QingApp.getInstance().saveLoginName("http://127.0.0.1:9");
        type("Hello");
        keyboardAction();
        // After the failure the screen stays open, content_frame2 is shown, and the typed text is
        // kept.
        assertFalse(publish.isFinishing());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.content_frame2).getVisibility());
        assertEquals("Hello", field.getText().toString());

        QingApp.getInstance().saveLoginName(server.getBaseUrl());
        // With the test server back, the same kept text is sent again, and this time the screen
        // finishes with RESULT_OK.
        keyboardAction();
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        ArrayList cards = (ArrayList) QingApi.listGroupCards(session, group.id, "up", 0, 30L).data;
        assertEquals("Hello", ((ActivityEntry) cards.get(0)).note.content);
    }

    @Test
    public void keyboardSendOnAnEmptyFieldSendsNothing() {
        List<String> shown = AppHost.visibleTexts(publish);
        keyboardAction();
        // The visible texts are the same before and after, so sending from an empty field neither
        // posts anything nor shows any message.
        assertEquals(shown, AppHost.visibleTexts(publish));
        assertFalse(publish.isFinishing());
    }

    /** The key the keyboard shows for the field, pressed: its action key, unless it shows Enter. */
    private void keyboardAction() {
        // Asks the field for its EditorInfo as a keyboard would. The assertion makes sure the
        // field does not ask for Enter in place of the action key. The action part of imeOptions
        // is then performed, which is the same as pressing that key.
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        assertEquals(0, info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        host.settle();
    }

    private boolean keyboardShown() {
        // Read from Robolectric's shadow of the input method manager, which records whether the
        // app asked to show or hide the soft keyboard.
        return shadowOf((InputMethodManager) publish.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible();
    }

    private void pressBack() {
        // Sends a down and an up, as a real key press does.
        publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
    }

    /** The panel's pager shows the first page of emotions. */
    private GridView firstEmotionPage() {
        // The panel's first child is its pager, and the pager's first child is the GridView for
        // the first page.
        ViewGroup pager = (ViewGroup) ((ViewGroup) publish.findViewById(R.id.emotion_panel)).getChildAt(0);
        return (GridView) pager.getChildAt(0);
    }

    /** Types at the cursor, as a keyboard does, and lets the screen react. */
    private void type(String text) {
        // Inserts at the cursor rather than replacing the text, so earlier input and inserted
        // spans stay in place.
        field.getText().insert(field.getSelectionEnd(), text);
        host.settle();
    }

    private View publishButton() {
        // The view with id custom_action_publish sits inside the clickable action view, so the
        // click goes to its parent.
        return (View) publish.getWindow().getDecorView().findViewById(R.id.custom_action_publish).getParent();
    }

    /**
     * Clicks the first member row with this name, matching MemberInfo items by adapter position;
     * if no row matches, it throws.
     */
    private static void pickMember(MentionActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.mention_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MemberInfo && name.equals(((MemberInfo) item).name)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Hands the picker's result to the screen that asked for it, as the system does. */
    private void returnResult(MentionActivity picker) {
        // Delivers the picker's recorded result code and intent to the publish screen, paired with
        // the intent that started the picker.
        shadowOf(publish).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        host.settle();
    }
}
