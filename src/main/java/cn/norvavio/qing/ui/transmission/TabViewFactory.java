/*
 * Builds one tab view per call to findViewByName for a TabControl: it inflates the common_tab
 * layout, writes the given name into its text1 field, and returns the view for the caller to
 * attach.
 */
package cn.norvavio.qing.ui.transmission;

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
        inflater = (LayoutInflater) tabControl.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View findViewByName(String name) {
        // attachToRoot is false, so the control only supplies layout parameters and the caller is
        // the one that adds the view.
        View view = inflater.inflate(R.layout.common_tab, tabControl, false);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        text1.setText(name);
        return view;
    }
}
