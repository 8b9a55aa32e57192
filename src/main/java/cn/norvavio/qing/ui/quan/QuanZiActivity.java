/*
 * Group screen with three pager tabs (topics, files, members) and a toolbar. The toolbar has
 * upload, new-file and new-topic actions plus a more menu with refresh, sort and group info.
 * onCreate builds the pager from the GroupInfo found in saved state or intent extras, falling back
 * to a lookup by group id. It then builds the toolbar and subscribes to quota, account and search
 * events, each of which calls refreshGroupInfo. groupInfo is shared with this package's listeners
 * and tasks, and several methods rely on the fixed tab positions 0, 1 and 2 set by addTab.
 */
package cn.norvavio.qing.ui.quan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.AccountInfo;
import cn.norvavio.qing.c.model.SearchResult;
import cn.norvavio.qing.c.model.UserQuota;
import cn.norvavio.qing.journal.StorageUtils;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.filelist.ActionModeHost;
import cn.norvavio.qing.ui.filelist.FileListFragment;
import cn.norvavio.qing.ui.filelist.OnFileSortClickListener;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.publish.PublishActivity;
import cn.norvavio.qing.ui.quan.files.CreateFileTypeDialog;
import cn.norvavio.qing.ui.quan.files.OnCreateFileListener;
import cn.norvavio.qing.ui.quan.member.GroupMembersFragment;
import cn.norvavio.qing.ui.reusable.PageSelectListener;
import cn.norvavio.qing.ui.reusable.TabPagerAdapter;
import cn.norvavio.qing.ui.toolbar.GapLayout;
import cn.norvavio.qing.ui.toolbar.MoreItem;
import cn.norvavio.qing.ui.toolbar.ToolbarAnimator;
import cn.norvavio.qing.ui.toolbar.ToolbarHost;
import cn.norvavio.qing.ui.toolbar.ToolbarItem;
import cn.norvavio.qing.ui.toolbar.ToolbarListener;
import cn.norvavio.qing.ui.topic.TopicFragment;
import cn.norvavio.qing.ui.upload.FileUtil;
import cn.norvavio.qing.ui.upload.UploadActivity;
import cn.norvavio.qing.ui.upload.UploadDialogFragment;
import cn.norvavio.qing.widget.TabControl;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Stack;

public class QuanZiActivity extends QuanActivity implements Subscriber, ActionModeHost, OnFileSortClickListener, OnCreateFileListener, PageSelectListener, ToolbarHost {
    private ToolbarAnimator toolbar;
    /**
     * Current group: read by the listener classes, replaced by GroupInfoLoadTask, and saved across
     * recreation by onSaveInstanceState.
     */
    public GroupInfo groupInfo;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set only when the group is found by id instead of being passed in.
     */
    private String groupId;
    private TabViewFactory tabFactory;

    /**
     * The extra key must match the one that setupPager and onSaveInstanceState read.
     */
    public static Intent createIntent(Context context, GroupInfo groupInfo) {
        Bundle args = new Bundle();
        args.putSerializable("GROUPINFO_ARGUMENT", groupInfo);
        Intent intent = new Intent(context, QuanZiActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_detail);
        setupActionBar();
        initViews(savedInstanceState);
        // Subscriptions start only after the views exist, because each event calls
        // refreshGroupInfo, which uses pagerAdapter and groupInfo.
        EventBus.getDefault().register(UserQuota.class, this);
        EventBus.getDefault().register(AccountInfo.class, this);
        EventBus.getDefault().register(SearchResult.class, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the current, possibly refreshed groupInfo lets a recreated activity show it
        // instead of the intent's original.
        outState.putSerializable("GROUPINFO_ARGUMENT", groupInfo);
    }

    @Override
    protected void onDestroy() {
        // Cancels this activity's tasks and removes its subscriptions before teardown; onCreate
        // always sets toolbar, so dismissPopup needs no null check.
        taskManager.cancelAll();
        EventBus.getDefault().unregister(this);
        toolbar.dismissPopup();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause and resume is matched by the analytics agent's corresponding call.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews(Bundle savedInstanceState) {
        setupPager(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        GapLayout reuseAdapter = (GapLayout) findViewById(R.id.gap_layout);
        // Each action item carries a tag (upload, new_file, new_topic) that setItemChecked and
        // setItemEnabled later look up with findViewWithTag.
        toolbar = new ToolbarAnimator(reuseAdapter);
        // 动作
        toolbar.addItem(new ToolbarItem(R.drawable.toolbar_upload_selector, R.string.toolbar_item_upload, "upload", new OpenUploadClickListener(this)));
        toolbar.addItem(new ToolbarItem(R.drawable.toolbar_create_file_selector, R.string.create_file_dialog_title, "new_file", new OpenCreateFileClickListener(this)));
        toolbar.addItem(new ToolbarItem(R.drawable.toolbar_mail_selector, R.string.publish_activity_title, "new_topic", new OpenPublishClickListener(this)));
        // 更多
        ArrayList<MoreItem> list = new ArrayList<MoreItem>();
        // More-menu entries appear in this order: refresh, sort dialog, group detail.
        list.add(new MoreItem(R.string.toolbar_more_item_refresh, new RefreshClickListener(this)));
        list.add(new MoreItem(R.string.toolbar_more_item_sort, new OpenSortDialogClickListener(this)));
        list.add(new MoreItem(R.string.label_group_info, new OpenGroupDetailClickListener(this)));
        toolbar.addMoreItem(list);
    }

    final void openUpload() {
        // Without mounted external storage, only a message is shown.
        if (!StorageUtils.isExternalStorageMounted()) {
            showCrouton(R.string.sdcard_not_mounted, 0);
        } else {
            // When the visible tab is the file list, its folder stack tells where to upload; on
            // the other tabs stack stays null and no folder is added.
            Fragment currentFragment = pagerAdapter.getExistingFragment(pagerAdapter.getCurrentPosition());
            Stack stack = null;
            if (currentFragment instanceof FileListFragment) {
                FileListFragment fragment = (FileListFragment) currentFragment;
                stack = fragment.getFolderStack();
            }

            Intent intent = getIntent();
            // These asserts run only when assertions are enabled; otherwise a null fails at its
            // next use.
            assert intent != null;
            Bundle args = intent.getExtras();
            assert args != null;
            // The last element of the stack is the current folder; for example, a stack of root
            // then docs sends the whole path plus docs' fileId as upload_file_id.
            if (stack != null && !stack.isEmpty()) {
                args.putSerializable("upload_path", stack);
                args.putString("upload_file_id", ((FileItem) stack.get(stack.size() - 1)).fileId);
            }
            // Build.VERSION.SDK is the API level as a string; below 11, and with no documents
            // directory, the full upload activity is started instead of the dialog.
            if (Integer.parseInt(Build.VERSION.SDK) < 11
                    && !FileUtil.hasDocumentsDirectory()) {
                startActivity(UploadActivity.createIntent(this, args, "all_task", false));
            } else {
                UploadDialogFragment fragment = new UploadDialogFragment();
                fragment.setArguments(args);
                fragment.setUploadFlag(false);
                fragment.show(getSupportFragmentManager(), "categoryDialog");
            }
        }
    }

    final void openPublish() {
        // Opens publishing for the current group with request code 17.
        PublishActivity.start(this, 17, groupInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 with OK switches to the topics tab and refreshes it if its fragment exists; code
        // 2 with OK, from the group detail screen, closes this screen.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            pagerAdapter.setCurrentPosition(0);
            TopicFragment fragment = (TopicFragment) pagerAdapter.getExistingFragment(0);
            if (fragment != null) {
                fragment.refresh();
            }
        }
        if (2 == requestCode && Activity.RESULT_OK == resultCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void showCreateFileDialog() {
        // Assumes tab 1 is an already created FileListFragment; no dialog opens while
        // getCurrentFolderId returns null.
        FileListFragment fileListFragment = (FileListFragment) pagerAdapter.getExistingFragment(1);
        assert fileListFragment != null;
        String fileId = fileListFragment.getCurrentFolderId();
        if (fileId != null) {
            Bundle args = new Bundle();
            args.putString("intent_with_group_id", groupInfo.id);
            args.putString("intent_with_parent_file_id", fileId);
            CreateFileTypeDialog fragment = new CreateFileTypeDialog();
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "create_file_type_dialog");
        }
    }

    private void setupPager(Bundle savedInstanceState) {
        // The tabs live in the action bar's custom view, so the TabControl can only be taken from
        // getCustomView after setCustomView.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.tab_actionbar);
        TabControl tabControl = (TabControl) getSupportActionBar().getCustomView();
        tabFactory = new TabViewFactory(tabControl);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(this, pager);
        pagerAdapter.bindTabControl(tabControl);
        pagerAdapter.setPageSelectListener(this);
        Intent intent = getIntent();
        assert intent != null;
        Bundle args = intent.getExtras();
        assert args != null;
        // Saved state takes priority over the intent, so a refreshed groupInfo survives
        // recreation.
        if (savedInstanceState != null) {
            groupInfo = (GroupInfo) savedInstanceState.getSerializable("GROUPINFO_ARGUMENT");
        } else {
            groupInfo = (GroupInfo) args.getSerializable("GROUPINFO_ARGUMENT");
        }
        // All three tabs receive this same args bundle, so this marker and the group info added
        // below reach every fragment.
        args.putSerializable("key_from_group_type", "value_from_group_type_normal");
        // 通过groupId来查找groupInfo
        if (groupInfo == null) {
            // Fallback when no GroupInfo was passed: the group id extra is resolved through the
            // app's group lookup; with assertions off, a missing group fails at setTitle.
            groupId = (String) args.getSerializable("key_group_id");
            assert groupId != null;
            groupInfo = QingApp.getInstance().findGroup(groupId);
            assert groupInfo != null;
        }
        getSupportActionBar().setTitle(groupInfo.name);
        args.putSerializable("GROUPINFO_ARGUMENT", groupInfo);
        // The tab order fixes the positions used elsewhere: 0 topics, 1 files, 2 members.
        pagerAdapter.addTab(tabFactory, getString(R.string.menu_topic), TopicFragment.class, args);
        pagerAdapter.addTab(tabFactory, getString(R.string.menu_file_list), FileListFragment.class, args);
        pagerAdapter.addTab(tabFactory, getString(R.string.menu_group_user), GroupMembersFragment.class, args);
        pagerAdapter.updateOffscreenPageLimit();
        // select tab
        int pos = args.getInt("NOTIFY_GOTO_PAGE", 0);
        // The NOTIFY_GOTO_PAGE extra picks the first tab shown, or 0 (topics) when it is absent.
        pagerAdapter.setCurrentPosition(pos);
    }

    @Override
    protected boolean shouldInterceptHome() {
        // Up navigation always goes to MainActivity, and true is returned in every case.
        navigateToMain();
        return true;
    }

    private void navigateToMain() {
        Intent navigateIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
        // activities above it instead of creating another one.
        navigateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(navigateIntent);
        finish();
    }

    final void refreshGroupInfo() {
        // Reloads the group info under a fixed task key; GroupInfoLoadTask later writes the result
        // back into groupInfo and the title.
        startTask("QuanZiActivity_FRESH_GROUPINFO", new GroupInfoLoadTask(groupInfo.id, this), true);
        // Every created tab fragment is cast to Refreshable, so each tab must implement it; tabs
        // not yet created are skipped.
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            Refreshable fragment = (Refreshable) pagerAdapter.getExistingFragment(i);
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }


    @Override
    public void onSortSelected(int event) {
        // Sorting applies to the files tab, so the pager switches to it first.
        pagerAdapter.setCurrentPosition(1);
        Fragment fragment = pagerAdapter.getExistingFragment(1);
        if (fragment != null && fragment instanceof FileListFragment) {
            ((FileListFragment) fragment).sortItems(true, event);
        }
    }

    @Override
    public void onFileCreated(FileItem fileItem) {
        pagerAdapter.setCurrentPosition(1);
        Fragment fragment = pagerAdapter.getExistingFragment(1);
        if (fragment != null && fragment instanceof FileListFragment) {
            // A new folder is opened in the file list along with a message; a new file triggers a
            // full refresh and opens its details screen.
            if (fileItem.isFolder()) {
                ((FileListFragment) fragment).enterFolder(fileItem);
                showCrouton(getString(R.string.msg_create_folder_and_open_it, fileItem.name), 1);
            } else {
                refreshGroupInfo();
                startActivity(DetailsActivity.newCardIntent(this, fileItem.fileId, "file", fileItem.name));
            }
        }
    }

    @Override
    public void onEvent(BaseEvent event) {
        // Any of the three subscribed event types triggers the same full refresh.
        if (event.isOfType(UserQuota.class)
                || event.isOfType(AccountInfo.class)
                || event.isOfType(SearchResult.class)) {
            refreshGroupInfo();
        }
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public GapLayout getToolbarLayout() {
        return toolbar.getLayout();
    }

    @Override
    public void onPageSelected(int pos) {
        // toolbar is still null while setupPager runs, before setupToolbar, so a selection
        // reported at that point must not touch it.
        if (toolbar != null) {
            toolbar.show();
        }

        // Moving to topics or members ends the file list's selection mode, if it has been created.
        if (pos == 0 || 2 == pos) {
            Fragment fragment = pagerAdapter.getExistingFragment(1);
            if (fragment != null && fragment instanceof FileListFragment) {
                ((FileListFragment) fragment).finishActionMode();
            }
        }
    }

    @Override
    public boolean isToolbarAttached() {
        return toolbar.isAttached();
    }

    @Override
    public void attach(ToolbarListener listener) {
        toolbar.attach(listener);
    }

    @Override
    public void detach(ToolbarListener listener) {
        toolbar.detach(listener);
    }

    @Override
    public void setItemChecked(String tag, boolean checked) {
        // Action items are found by the tag given in setupToolbar; an unknown tag or an item
        // without an icon changes nothing.
        GapLayout gaps = toolbar.getLayout();
        View actionItem = gaps.findViewWithTag(tag);
        if (actionItem != null) {
            ImageView imageView = toolbar.findIcon(actionItem);
            if (imageView != null) {
                if (checked) {
                    imageView.setImageResource(R.drawable.share_flag_opened);
                } else {
                    imageView.setImageResource(R.drawable.share_flag_closed);
                }
            }
        }
    }

    @Override
    public void setItemEnabled(String tag, boolean enabled) {
        // Same lookup as setItemChecked, but switches the title text between the share_cancel and
        // repost_no_share strings.
        GapLayout gaps = toolbar.getLayout();
        View actionItem = gaps.findViewWithTag(tag);
        if (actionItem != null) {
            TextView textView = toolbar.findTitle(actionItem);
            if (textView != null) {
                if (enabled) {
                    textView.setText(R.string.share_cancel);
                } else {
                    textView.setText(R.string.repost_no_share);
                }
            }
        }
    }


}
