/*
 * Pairs a string resource title with the listener that runs when that row of the more popup is
 * chosen.
 */
package cn.norvavio.qing.ui.toolbar;

import android.view.View;

public class MoreItem {
    public int titleRes;
    public View.OnClickListener clickListener;


    public MoreItem(int titleRes, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.titleRes = titleRes;
    }
}
