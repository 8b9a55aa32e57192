/*
 * Builds the view for each tab of the message tab control from the tab's name.
 */
package cn.norvavio.qing.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.TabControl;
import cn.norvavio.qing.widget.ViewFinder;

class TabItemViewFactory implements ViewFinder{
    private LayoutInflater inflater;
    private TabControl tabControl;

    public TabItemViewFactory(TabControl tabControl){
        this.tabControl = tabControl;
        this.inflater = (LayoutInflater)tabControl.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View findViewByName(String name) {
        // Inflated against the tab control for its layout parameters but not attached, which
        // leaves adding the view to TabControl; the name becomes the text of text1.
        View v = this.inflater.inflate(R.layout.tab_item_file,this.tabControl,false);

        ((TextView)v.findViewById(android.R.id.text1)).setText(name);

        return v;
    }
}
