/*
 * Builds a new tab view on each call by inflating tab_item and setting its text1 to the given
 * name, so one factory can supply every tab of the TabControl.
 */
package cn.norvavio.qing.ui.lightlink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.TabControl;
import cn.norvavio.qing.widget.ViewFinder;

class TabViewFactory implements ViewFinder
{
    private TabControl tabControl;
    private LayoutInflater inflater;

    public TabViewFactory(TabControl tabControl)
    {
        this.tabControl = tabControl;
        this.inflater = (LayoutInflater)tabControl.getContext().getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View findViewByName(String name)
    {
        // The TabControl is passed only for layout parameters; attach is false, which leaves
        // adding the view to the caller.
        View tabItem = inflater.inflate(R.layout.tab_item, tabControl, false);
        TextView text1 = (TextView)tabItem.findViewById(android.R.id.text1);
        text1.setText(name);
        return tabItem;
    }
}
