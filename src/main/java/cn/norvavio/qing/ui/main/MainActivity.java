/*
 * Hosts a navigation drawer beside a content frame that holds one section fragment at a time.
 * Drawer taps and settings go through selectSection, which records the wanted position, closes the
 * drawer and posts a runnable, so the fragment swap in showSection happens after the tap is
 * handled. Options menu items are split into the drawer's group and the section's own items, each
 * shown by a flag set through setDrawerMenuVisible or setMainMenuVisible. Without a session it
 * opens the login screen instead, both at creation and after the session changes. Group, message
 * and settings callbacks open other screens or start an update check.
 */
package cn.norvavio.qing.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.ActivityStackRootHelper;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.IntentFlags;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.sync.model.FileComment;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.filelist.ActionModeHost;
import cn.norvavio.qing.ui.group.GroupFragment;
import cn.norvavio.qing.ui.home.GroupSelectListener;
import cn.norvavio.qing.ui.home.GroupsFragment;
import cn.norvavio.qing.ui.lightlink.LightLinkTabFragment;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.message.MessageFragmentListener;
import cn.norvavio.qing.ui.message.MessageTabsFragment;
import cn.norvavio.qing.ui.quan.QuanZiActivity;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;
import cn.norvavio.qing.ui.reusable.MessageDialogListener;
import cn.norvavio.qing.ui.settings.SettingFragment;
import cn.norvavio.qing.ui.settings.SettingFragmentListener;
import cn.norvavio.qing.ui.transmission.TransmissionActivity;

/**
 * The home screen: the drawer with the navigation menu beside the current section.
 */
public class MainActivity extends BaseActivity implements NavigationMenuListener, GroupSelectListener,
        SettingFragmentListener, MessageFragmentListener, MessageDialogListener, ActionModeHost {

    /** Extra naming the page to show; createIntent's "_group" is the group list. */
    private static final String EXTRA_PAGE = "main_page";
    private static final String PAGE_GROUPS = "_group";

    /** Title of the section shown; the drawer puts it back when it closes. */
    CharSequence title;
    /** Whether the running update check was asked for in settings or made at start. */
    UpdateMode updateMode = UpdateMode.UPDATE_AUTO;

    private DrawerLayout drawerLayout;
    private DrawerToggleListener drawerToggle;
    /**
     * The section's items start shown and the drawer's items start hidden.
     */
    private boolean mainMenuVisible = true;
    private boolean drawerMenuVisible = false;
    /** The section runDeferredTask shows, or -1. */
    private int pendingSection = -1;

    /**
     * Brings the home screen to the front, closing any screen above it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes screens above an existing home screen and hands it
        // the intent through onNewIntent, instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The home screen opened on a page: "_group" shows the group list.
     */
    public static Intent createIntent(Context context, String page) {
        Intent intent = new Intent(context, MainActivity.class);
        // A new instance shows the group list regardless of this extra; only onNewIntent reads it.
        intent.putExtra(EXTRA_PAGE, page);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If finishIfRequested reports true, creation stops before any view is set up.
        if (ActivityStackRootHelper.finishIfRequested(this)) {
            return;
        }
        // Returning before setContentView leaves drawerLayout and drawerToggle null, which is why
        // onPostCreate, onConfigurationChanged and onNewIntent check for null.
        if (!QingApp.hasSession()) {
            openLogin();
            return;
        }
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggleListener(this, this, drawerLayout, R.drawable.ic_drawer,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // UpdateResponseListener gets this activity and is set before either update call, the one
        // here and the one in onCheckUpdateRequested.
        com.umeng.b.c.setUpdateListener(new UpdateResponseListener(this));
        // Only a fresh start shows the group list and checks for updates. After recreation the
        // fragment manager restores the section fragment, so only the title is put back.
        if (savedInstanceState == null) {
            showSection(NavigationMenuAdapter.POSITION_GROUPS);
            updateMode = UpdateMode.UPDATE_AUTO;
            com.umeng.b.c.update(this);
        } else {
            title = savedInstanceState.getCharSequence("title");
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent);
        // drawerLayout is null when onCreate stopped early, and then no section can be shown.
        if (PAGE_GROUPS.equals(intent.getStringExtra(EXTRA_PAGE)) && drawerLayout != null) {
            showSection(NavigationMenuAdapter.POSITION_GROUPS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is kept across recreation because onCreate does not call showSection in that
        // case.
        outState.putCharSequence("title", title);
    }

    /**
     * After a logout there is no session: the login screen takes over.
     */
    @Override
    protected void onSessionChanged() {
        if (!QingApp.hasSession()) {
            openLogin();
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps this screen out of the back stack, so Back from login does not return to
        // a screen without a session.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_slidingmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While the drawer is open only its own items show; otherwise only the section's.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(item.getGroupId() == R.id.group_slidingmenu ? drawerMenuVisible : mainMenuVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first, so the home button opens or closes the drawer before any
        // item id is checked.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_slidingmenu_setting) {
            selectSection(NavigationMenuAdapter.POSITION_USER);
            return true;
        }
        if (item.getItemId() == R.id.menu_slidingmenu_transmission) {
            drawerLayout.closeDrawers();
            openTransmission();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void setMainMenuVisible(boolean visible) {
        mainMenuVisible = visible;
        // Invalidating makes the framework call onPrepareOptionsMenu again, which applies the new
        // flag.
        supportInvalidateOptionsMenu();
    }

    void setDrawerMenuVisible(boolean visible) {
        drawerMenuVisible = visible;
        supportInvalidateOptionsMenu();
    }

    BaseFragment getCurrentFragment() {
        // Returns whichever fragment sits in the content frame, or null if there is none; a
        // fragment that is not a BaseFragment would fail the cast.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Closes the drawer and shows the section once the drawer's tap has been handled.
     */
    private void selectSection(int position) {
        // Only the latest position is kept: two taps before the post runs show only the second
        // section.
        pendingSection = position;
        drawerLayout.closeDrawers();
        // Posting defers the swap to a later pass of the message queue, after the current tap is
        // handled.
        drawerLayout.post(new MainActivityRunnable(this));
    }

    void runDeferredTask() {
        // Nothing is shown when no section is pending or the activity is finishing, since a
        // fragment commit would be pointless then.
        if (pendingSection >= 0 && !isFinishing()) {
            showSection(pendingSection);
        }
        // Cleared in every case, so a repeated run never shows the same section twice.
        pendingSection = -1;
    }

    /**
     * Puts the section's fragment in the content frame, unless it is there already.
     */
    private void showSection(int position) {
        // Each section has its own tag, for example section_3 for position 3, so choosing the
        // section already shown returns early without creating a new fragment.
        String tag = "section_" + position;
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        Fragment fragment;
        int titleRes;
        if (position == NavigationMenuAdapter.POSITION_USER) {
            fragment = new SettingFragment();
            titleRes = R.string.nav_section_settings;
        } else if (position == NavigationMenuAdapter.POSITION_SHARED) {
            fragment = new GroupFragment();
            titleRes = R.string.nav_section_files;
        } else if (position == NavigationMenuAdapter.POSITION_RECENT) {
            fragment = new MessageTabsFragment();
            titleRes = R.string.nav_section_messages;
        } else if (position == NavigationMenuAdapter.POSITION_STARRED) {
            fragment = new LightLinkTabFragment();
            titleRes = R.string.nav_section_lightlinks;
        } else {
            fragment = new GroupsFragment();
            titleRes = R.string.nav_section_groups;
        }
        // replace removes the previous section from the frame, so at most one section tag is ever
        // found.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
        title = getString(titleRes);
        getSupportActionBar().setTitle(title);
        supportInvalidateOptionsMenu();
    }

    private void openTransmission() {
        Intent intent = new Intent(this, TransmissionActivity.class);
        // The intent is marked as coming from inside the app before the transfer screen opens.
        IntentFlags.putFromWithinApp(intent, true);
        startActivity(intent);
    }

    /* implements NavigationMenuListener */

    @Override
    public void onUserSelected() {
        selectSection(NavigationMenuAdapter.POSITION_USER);
    }

    @Override
    public void onSharedSelected() {
        selectSection(NavigationMenuAdapter.POSITION_SHARED);
    }

    @Override
    public void onRecentSelected() {
        selectSection(NavigationMenuAdapter.POSITION_RECENT);
    }

    @Override
    public void onStarredSelected() {
        selectSection(NavigationMenuAdapter.POSITION_STARRED);
    }

    @Override
    public void onTrashSelected() {
        drawerLayout.closeDrawers();
        // Does the same as the transmission menu item: closes the drawer, then opens the transfer
        // screen.
        openTransmission();
    }

    @Override
    public void onGroupHeaderSelected() {
        selectSection(NavigationMenuAdapter.POSITION_GROUPS);
    }

    /**
     * A group tapped in the drawer or in the group list opens that group.
     */
    @Override
    public void onGroupSelected(GroupInfo groupInfo) {
        drawerLayout.closeDrawers();
        // The drawer is closed first so that it is not left open when the user comes back.
        startActivity(QuanZiActivity.createIntent(this, groupInfo));
    }

    /**
     * The menu keeps the expand state in preferences itself.
     */
    @Override
    public void setGroupExpanded(boolean expanded) {
    }

    /* implements SettingFragmentListener */

    @Override
    public void onCheckUpdateRequested() {
        // Set before the update call so that the running check counts as manual.
        updateMode = UpdateMode.UPDATE_MANUAL;
        com.umeng.b.c.update(this);
    }

    /* implements MessageFragmentListener */

    @Override
    public void openMessage(FileComment card) {
        startActivity(DetailsActivity.newCardIntent(this, card.targetId, card.ctype, null));
    }

    /* implements MessageDialogListener: the unpaid-group notice only informs. */

    @Override
    public void onMessageConfirmed(MessageDialogFragment dialog, String messageDialogId) {
    }
}
