/*
 * Hosts two pages in a ViewPager: the received list at position 0 and LightLinkFragment at
 * position 1, both given this fragment's arguments. A TabControl in the options menu is bound to
 * the pager. The boolean key_is_received, taken from the arguments or from a bundle passed to
 * restoreReceivedState, picks the page: true shows 0, false shows 1.
 */
package cn.norvavio.qing.ui.lightlink;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.ui.reusable.TabPagerAdapter;
import cn.norvavio.qing.widget.TabControl;

public class LightLinkTabFragment extends BaseFragment
{
    private TabPagerAdapter tabPagerHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Enabling the options menu makes onCreateOptionsMenu run and build the tab bar.
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            if (arguments.containsKey("key_is_received"))
            {
                // onActivityCreated follows onCreateView in the fragment lifecycle, so
                // tabPagerHelper already exists when setReceived runs.
                boolean isReceived = arguments.getBoolean("key_is_received");
                setReceived(isReceived);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView =
                inflater.inflate(R.layout.lightlink_tabs, container, false);

        initTabs(contentView);

        return contentView;
    }

    private void initTabs(View contentView)
    {
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
        tabPagerHelper = new TabPagerAdapter(this, pager);
        tabPagerHelper.addPage(LightLinkListFragment.class, getArguments());
        tabPagerHelper.addPage(LightLinkFragment.class, getArguments());
    }

    public void setReceived(boolean isReceived)
    {
        tabPagerHelper.setCurrentPosition(isReceived ? 0 : 1);
    }

    public void restoreReceivedState(Bundle state)
    {
        if (state != null && state.containsKey("key_is_received"))
        {
            boolean isReceived = state.getBoolean("key_is_received");
            setReceived(isReceived);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_lightlink_tabs, menu);

        MenuItem item = menu.findItem(R.id.tab_bar);
        TabControl tabControl = (TabControl)MenuItemCompat.getActionView(item);

        TabViewFactory tabViewFactory = new TabViewFactory(tabControl);
        // Tabs are added in page order, so the received tab lines up with page 0 and the sent tab
        // with page 1.
        tabControl.addTab(tabViewFactory, getString(R.string.lightlink_received));
        tabControl.addTab(tabViewFactory, getString(R.string.lightlink_sent));

        tabPagerHelper.bindTabControl(tabControl);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
