/*
 * Routes taps on top-level navigation rows to the menu listener, with one callback per section. It
 * compares the row's id with the adapter's position constants. The adapter uses each position as
 * the row's id, so the id identifies the section directly.
 */
package cn.norvavio.qing.ui.main;

import android.view.View;
import android.widget.ExpandableListView;

class NavGroupClickListener
    implements android.widget.ExpandableListView.OnGroupClickListener
{

    final NavigationMenu menu;

    NavGroupClickListener(NavigationMenu navigationmenu)
    {
        menu = navigationmenu;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandablelistview, View view, int i, long l)
    {
        // With no listener set, the tap is still consumed and nothing else happens.
        if(menu.listener == null)
        {
            return true;
        }
        if(NavigationMenuAdapter.POSITION_USER == l)
        {
            menu.listener.onUserSelected();
        } else
        if(NavigationMenuAdapter.POSITION_SHARED == l)
        {
            menu.listener.onSharedSelected();
        } else
        if(NavigationMenuAdapter.POSITION_RECENT == l)
        {
            menu.listener.onRecentSelected();
        } else
        if(NavigationMenuAdapter.POSITION_STARRED == l)
        {
            menu.listener.onStarredSelected();
        } else
        if(NavigationMenuAdapter.POSITION_TRASH == l)
        {
            menu.listener.onTrashSelected();
        } else
        if(NavigationMenuAdapter.POSITION_GROUPS == l)
        {
            menu.listener.onGroupHeaderSelected();
        } else
        {
            assert false;
        }
        // Returning true suppresses the list's default expand or collapse when a section header is
        // tapped.
        return true;
    }
}
