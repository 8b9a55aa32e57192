/*
 * Holds an icon resource, a text resource, a tag and a click listener, which ToolbarAnimator turns
 * into one inflated toolbar view.
 */
package cn.norvavio.qing.ui.toolbar;

import android.view.View;

public class ToolbarItem {
    public int iconRes = -1;
    /**
     * -1 means no text, and ToolbarAnimator.addItem rejects an item that still holds it.
     */
    public int textRes = -1;
    public String tag;
    public View.OnClickListener clickListener;


    public ToolbarItem(int iconRes, int textRes, String tag, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.tag = tag;
        this.clickListener = clickListener;
    }
}
