/*
 * When the groups section collapses, saves collapsed as the default in preferences. It also clears
 * the adapter's expanded flag, so the next bind shows the collapsed icon, and tells the menu
 * listener if one is set.
 */
package cn.norvavio.qing.ui.main;

import android.widget.ExpandableListView;

import cn.norvavio.qing.util.AppPreferences;

class GroupCollapseListener
    implements android.widget.ExpandableListView.OnGroupCollapseListener
{

    final NavigationMenu menu;

    GroupCollapseListener(NavigationMenu navigationmenu)
    {
        menu = navigationmenu;
    }

    @Override
    public void onGroupCollapse(int i)
    {
        if(i == NavigationMenuAdapter.POSITION_GROUPS)
        {
            (new AppPreferences(menu.getActivity())).setGroupDefaultExpand(false);
            menu.adapter.expanded = false;
            if(menu.listener != null)
            {
                menu.listener.setGroupExpanded(false);
                return;
            }
        }
    }
}
