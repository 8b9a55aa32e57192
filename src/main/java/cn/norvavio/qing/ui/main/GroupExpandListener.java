/*
 * When the groups section expands, saves expanded as the default and calls the menu's refresh. It
 * then sets the adapter's expanded flag and notifies the menu listener if one is present. Other
 * sections are ignored.
 */
package cn.norvavio.qing.ui.main;

import android.widget.ExpandableListView;

import cn.norvavio.qing.util.AppPreferences;

class GroupExpandListener
    implements android.widget.ExpandableListView.OnGroupExpandListener
{

    final NavigationMenu menu;

    GroupExpandListener(NavigationMenu navigationmenu)
    {
        menu = navigationmenu;
    }

    @Override
    public void onGroupExpand(int i)
    {
        if(i == NavigationMenuAdapter.POSITION_GROUPS)
        {
            (new AppPreferences(menu.getActivity())).setGroupDefaultExpand(true);
            menu.refresh();
            menu.adapter.expanded = true;
            if(menu.listener != null)
            {
                menu.listener.setGroupExpanded(true);
                return;
            }
        }
    }
}
