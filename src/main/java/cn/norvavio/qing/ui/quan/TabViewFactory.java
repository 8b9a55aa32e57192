/*
 * Builds the tab views for the action bar's TabControl: each call to findViewByName inflates a new
 * tab_by_spinner layout and sets the given title in its text1 view.
 */
package cn.norvavio.qing.ui.quan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.TabControl;
import cn.norvavio.qing.widget.ViewFinder;

class TabViewFactory implements ViewFinder {
    private TabControl tabControl;
    private LayoutInflater inflater;

    public TabViewFactory(TabControl tabControl) {
        this.tabControl = tabControl;
        this.inflater = (LayoutInflater) tabControl.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View findViewByName(String title) {
        // Passing tabControl as the parent with attachToRoot false gives the view matching layout
        // params without adding it; adding it is left to the caller.
        View tabView = inflater.inflate(R.layout.tab_by_spinner, tabControl, false);
        TextView titleView = (TextView) tabView.findViewById(android.R.id.text1);
        titleView.setText(title);
        return tabView;
    }
}
