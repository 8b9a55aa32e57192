/*
 * Helpers for a SpannableStringBuilder. applyBlackSpan colors a range black. removeSpanAt deletes
 * the whole colored run around a cursor, which lets a colored token be removed as a unit.
 */
package cn.norvavio.qing.journal;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanUtils {

    public static void applyBlackSpan(SpannableStringBuilder text,
            int startLen, int endLen) {
        // With exclusive-exclusive flags, text inserted at either edge of the range does not take
        // the color.
        text.setSpan(new ForegroundColorSpan(Color.BLACK), startLen, endLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Deletes the colored span containing the cursor and returns its start,
     * or -1 if nothing was removed.
     */
    public static int removeSpanAt(SpannableStringBuilder text, int cursor) {
        // Spans ending exactly at the cursor are found too, and only the first one returned is
        // considered.
        ForegroundColorSpan[] spans = text.getSpans(cursor, cursor,
                ForegroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            ForegroundColorSpan myspan = spans[0];
            int start = text.getSpanStart(myspan);
            int end = text.getSpanEnd(myspan);
            // Example: for a span over 4..9, a cursor at 9 deletes 4..9 and returns 4, while a
            // cursor at 4 changes nothing and returns -1.
            if (cursor > start) {
                text.removeSpan(myspan);
                text.delete(start, end);
                return start;
            }
        }
        return -1;
    }
    
}
