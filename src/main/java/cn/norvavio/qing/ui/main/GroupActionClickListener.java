/*
 * Reads the section position stored as the clicked toggle image's tag and parses it back to an
 * int. It forwards that position to the adapter's action listener only when it is the groups
 * section.
 */
package cn.norvavio.qing.ui.main;

import android.view.View;
import android.widget.ImageView;

class GroupActionClickListener
    implements android.view.View.OnClickListener
{

    final NavigationMenuAdapter adapter;

    GroupActionClickListener(NavigationMenuAdapter navigationmenuadapter)
    {
        adapter = navigationmenuadapter;
    }

    @Override
    public void onClick(View view)
    {
        String s = ((ImageView)view).getTag().toString();
        int i = Integer.parseInt(s);
        if(i == NavigationMenuAdapter.POSITION_GROUPS)
        {
            adapter.actionListener.onItemAction(i);
        }
    }
}
