/*
 * Hosts the received and sent message lists as two pages of one ViewPager, each a MessageFragment
 * told its kind by MESSAGE_TYPE 0 or 1. onCreateView builds the pager adapter. Once the options
 * menu is inflated, the tab control inside it gets one tab per page and is bound to the pager, so
 * tabs and pages stay in step.
 */
package cn.norvavio.qing.ui.message;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.ui.reusable.TabPagerAdapter;
import cn.norvavio.qing.widget.TabControl;

public class MessageTabsFragment extends BaseFragment {

    private TabPagerAdapter tabPager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the options menu holding the tab control is never created.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root =  (RelativeLayout)inflater.inflate(R.layout.activity_suenote_layout,container,false);
        initView(root);
        return root;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channellayout, menu);
        TabControl tabControl = (TabControl)MenuItemCompat.getActionView(menu.findItem(R.id.tabControl));
        TabItemViewFactory viewFactory = new TabItemViewFactory(tabControl);

        // Tabs are added in the same order as the pages: received first, then sent.
        tabControl.addTab(viewFactory, getString(R.string.received_model));
        tabControl.addTab(viewFactory, getString(R.string.send_model));

        // Needs tabPager, which setupPager created from onCreateView.
        tabPager.bindTabControl(tabControl);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean hasBackAction() {
        return false;
    }

    @Override
    protected boolean hasUpAction() {
        return false;
    }

    private void initView(View root){
        setupPager(root);
    }

    private void setupPager(View root){
        ViewPager viewPager = (ViewPager)root.findViewById(R.id.viewPager);

        tabPager = new TabPagerAdapter(this, viewPager);

        Bundle authUserArgs = new Bundle();
        Bundle guestArgs = new Bundle();

        // Received messages tab.
        authUserArgs.putInt("MESSAGE_TYPE", 0);

        tabPager.addPage(MessageFragment.class, authUserArgs);


        // Sent messages tab.
        guestArgs.putInt("MESSAGE_TYPE", 1);
        tabPager.addPage(MessageFragment.class,guestArgs);


        // Opens on the received messages page.
        tabPager.setCurrentPosition(0);
    }
}
