/*
 * Checks emotion input and display under Robolectric, without the app host, on a bare Activity
 * built for each test. An EmotionWidget bound to an EditText inserts bracketed emotion words at
 * the cursor as image spans and deletes a whole word with one tap. EmotionTextView turns only
 * known words into images and leaves the text itself unchanged.
 */
package cn.norvavio.qing.ui.reusable;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.norvavio.qing.widget.EmotionTextView;
import cn.norvavio.qing.widget.EmotionWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Emotions typed from the emotion panel into a text, and shown by EmotionTextView. */
@RunWith(RobolectricTestRunner.class)
public class EmojiHelperTest {

    /**
     * Returns the first GridView found depth-first in the panel's tree, standing for the panel's
     * first page, or null if there is none.
     */
    private static GridView firstPage(ViewGroup panel) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof ViewGroup) {
                GridView grid = firstPage((ViewGroup) child);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /**
     * Counts the image spans over the whole text, one for each emotion shown as a picture.
     */
    private static int images(Spanned text) {
        return text.getSpans(0, text.length(), ImageSpan.class).length;
    }

    @Test
    public void thePanelInsertsEmotionsAtTheCursorAndDeletesThemWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmotionWidget panel = new EmotionWidget(activity);
        EditText input = new EditText(activity);
        // The input is bound before the panel is shown, so the panel's cells write into it.
        panel.setInputText(input);
        activity.setContentView(panel);
        // Idling the main looper runs any tasks queued on it before the pages are searched.
        shadowOf(Looper.getMainLooper()).idle();
        GridView page = firstPage(panel);

        input.setText("hi ");
        input.setSelection(3);
        // Cell 0 is [smile], inserted at cursor 3, so "hi " becomes "hi [smile]".
        page.performItemClick(null, 0, 0);
        Editable text = input.getText();
        assertEquals("hi [smile]", text.toString());
        assertEquals(1, images(text));

        input.setSelection(2);
        // Cell 2 is [sad], inserted at cursor 2 between "hi" and the space.
        page.performItemClick(null, 2, 2);
        assertEquals("hi[sad] [smile]", input.getText().toString());
        assertEquals(2, images(input.getText()));

        // The page's last cell deletes backwards: a whole emotion, then single characters.
        input.setSelection(input.getText().length());
        // The last adapter position on the page is the delete cell.
        int delete = page.getAdapter().getCount() - 1;
        // With the cursor at the end, the first delete removes all seven characters of "[smile]".
        page.performItemClick(null, delete, delete);
        assertEquals("hi[sad] ", input.getText().toString());
        // The second delete removes only the space, and the [sad] image stays.
        page.performItemClick(null, delete, delete);
        assertEquals("hi[sad]", input.getText().toString());
        assertEquals(1, images(input.getText()));
    }

    @Test
    public void onlyKnownEmotionWordsBecomeImages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmotionTextView view = new EmotionTextView(activity);

        // "[nothing]" is not a known word, so it stays plain text while the text keeps every
        // character.
        view.setText("[laugh] at [nothing] and [heart]");

        Spanned shown = (Spanned) view.getText();
        assertEquals("[laugh] at [nothing] and [heart]", shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // The spans come back in text order: [laugh] first, then [heart].
        assertEquals("[laugh]", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals("[heart]", shown.subSequence(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])).toString());
    }
}
