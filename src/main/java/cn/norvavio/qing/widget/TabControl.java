/*
 * Holds the tabs as its children in order, so a tab's position is its child index. setCurrentTab
 * marks only that child as selected, and a tap does the same for the tapped tab before the
 * listener hears of it.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs, one view per tab from a ViewFinder. The current tab is the selected child; a tap
 * selects a tab and reports its position.
 */
public class TabControl extends LinearLayout implements View.OnClickListener {

    private int currentTab = 0;
    private PositionListener listener;

    public TabControl(Context context) {
        super(context);
    }

    public TabControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTab(ViewFinder viewFinder, String name) {
        View tab = viewFinder.findViewByName(name);
        tab.setOnClickListener(this);
        // A tab added at the index currentTab holds starts out selected; with the default 0, that
        // is the first tab.
        tab.setSelected(getChildCount() == currentTab);
        addView(tab);
    }

    public int getTabCount() {
        return getChildCount();
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        // An index outside 0 to count - 1 leaves no tab selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setOnTabChangeListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View tab) {
        // The position comes from the child order, so no other views may sit in the row before the
        // tabs.
        int index = indexOfChild(tab);
        setCurrentTab(index);
        if (listener != null) {
            listener.onPositionSelected(index);
        }
    }
}
