/*
 * Handles taps on child rows of the navigation drawer and acts only on children of the groups
 * section. A child whose index falls inside the menu's group list opens that group through the
 * menu listener. If the group's status equals the unpaid string, a message dialog is shown
 * instead. A child past the end of that list is the extra create-group row, and it starts
 * CreateGroupActivity with a slide transition.
 */
package cn.norvavio.qing.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.quan.CreateGroupActivity;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;
import cn.norvavio.qing.R;

class ChildClickListener
    implements android.widget.ExpandableListView.OnChildClickListener
{

    final NavigationMenu menu;

    ChildClickListener(NavigationMenu navigationmenu)
    {
        menu = navigationmenu;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l)
    {
        if(i == NavigationMenuAdapter.POSITION_GROUPS)
        {
            if(j < menu.groupInfos.size())
            {
                GroupInfo groupinfo = (GroupInfo)menu.groupInfos.get(j);
                if(groupinfo.status.equals(menu.getString(R.string.nav_group_status_unpaid)))
                {
                    MessageDialogFragment.newInstance(menu.getString(R.string.nav_group_unpaid_title), menu.getString(R.string.nav_group_unpaid_detail), false).show(menu.getFragmentManager(), "msg_group_unpaid");
                } else
                {
                    menu.listener.onGroupSelected(groupinfo);
                }
            } else
            {
                Intent intent = new Intent(menu.getActivity(), CreateGroupActivity.class);
                menu.startActivity(intent);
                menu.getActivity().overridePendingTransition(R.anim.push_right_left, R.anim.fade_out);
            }
        }
        // The click is always reported as handled, even outside the groups section.
        return true;
    }
}
