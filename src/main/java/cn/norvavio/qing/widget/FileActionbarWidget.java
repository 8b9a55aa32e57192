/*
 * Lays out action items side by side in one row, each given the same share of the width, and runs
 * an item's callback when it is tapped.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of equally wide action items. Each item runs its callback when tapped.
 */
public class FileActionbarWidget extends LinearLayout {

    public FileActionbarWidget(Context context) {
        super(context);
    }

    public FileActionbarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAction(String label, View item, ActionCallback callback) {
        // The label is used only as the item's content description.
        item.setContentDescription(label);
        item.setOnClickListener(new ActionClickListener(this, callback));
        // Zero width with weight 1 splits the row evenly among all items.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void removeAction(View item) {
        removeView(item);
    }
}
