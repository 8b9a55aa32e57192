/*
 * Keeps the main activity's action bar in step with the navigation drawer. Opening the drawer
 * shows the drawer title and drawer menu in place of the main menu. When the current fragment is a
 * GroupFragment, opening also calls its forwardBackPressToFileList. Closing the drawer brings back
 * the activity's stored title and main menu.
 */
package cn.norvavio.qing.ui.main;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.ui.group.GroupFragment;
import cn.norvavio.qing.R;

class DrawerToggleListener extends android.support.v4.app.ActionBarDrawerToggle {

    final MainActivity activity;

    DrawerToggleListener(MainActivity mainactivity, Activity activity1, DrawerLayout drawerlayout, int i, int j, int k)
    {
        super(activity1, drawerlayout, i, j, k);
        activity = mainactivity;
    }

    @Override
    public void onDrawerOpened(View view)
    {
        super.onDrawerOpened(view);
        BaseFragment obj = activity.getCurrentFragment();
        activity.getSupportActionBar().setTitle(R.string.nav_drawer_title);
        activity.setMainMenuVisible(false);
        activity.setDrawerMenuVisible(true);
        // The instanceof check also rules out a null current fragment, so only a group screen is
        // touched.
        if(obj != null && (obj instanceof GroupFragment))
        {
            ((GroupFragment)obj).forwardBackPressToFileList();
        }
    }

    /**
     * Undoes onDrawerOpened: restores the activity's own title and the main menu.
     */
    @Override
    public void onDrawerClosed(View view)
    {
        super.onDrawerClosed(view);
        activity.getSupportActionBar().setTitle(activity.title);
        activity.setMainMenuVisible(true);
        activity.setDrawerMenuVisible(false);
    }
}
