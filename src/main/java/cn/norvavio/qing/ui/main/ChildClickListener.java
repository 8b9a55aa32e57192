package cn.norvavio.qing.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.quan.CreateGroupActivity;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;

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
        // Indices below groupInfos.size() are groups. The index one past the end is the trailing
        // extra row, which opens CreateGroupActivity with a custom transition.
        if(i == NavigationMenuAdapter.POSITION_GROUPS)
        {
            if(j < menu.groupInfos.size())
            {
                GroupInfo groupinfo = (GroupInfo)menu.groupInfos.get(j);
                // A group whose status matches this string shows a message dialog instead of being
                // handed to the listener.
                if(groupinfo.status.equals(menu.getString(2131624234)))
                {
                    MessageDialogFragment.newInstance(menu.getString(2131624224), menu.getString(2131624223), false).show(menu.getFragmentManager(), "msg_group_unpaid");
                } else
                {
                    menu.listener.onGroupSelected(groupinfo);
                }
            } else
            {
                Intent intent = new Intent(menu.getActivity(), CreateGroupActivity.class);
                menu.startActivity(intent);
                menu.getActivity().overridePendingTransition(2130968592, 2130968583);
            }
        }
        // The click is always consumed, including taps under other groups.
        return true;
    }
}
