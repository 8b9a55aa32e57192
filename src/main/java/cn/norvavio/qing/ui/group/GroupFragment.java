/*
 * Hosts a two-page pager for the user's personal space, with topics first and the file list
 * second. An animated toolbar carries upload and create-file buttons, plus a more menu with
 * refresh and sort. onCreateView loads the GroupInfo by the stored user id, sets up the first-run
 * tip, and then builds the toolbar and pager; the tabs are bound to the pager later, in
 * onCreateOptionsMenu. The small listener classes call back into upload, showCreateFileDialog and
 * refreshAll. Account and search events from the EventBus refresh every created page, and the
 * ToolbarHost methods let the pages use the shared toolbar.
 */
package cn.norvavio.qing.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.PersonalSpaceHelper;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.AccountInfo;
import cn.norvavio.qing.c.model.SearchResult;
import cn.norvavio.qing.journal.DeviceCompat;
import cn.norvavio.qing.journal.StorageUtils;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.filelist.FileListFragment;
import cn.norvavio.qing.ui.filelist.OnFileSortClickListener;
import cn.norvavio.qing.ui.quan.files.CreateFileTypeDialog;
import cn.norvavio.qing.ui.quan.files.OnCreateFileListener;
import cn.norvavio.qing.ui.reusable.PageSelectListener;
import cn.norvavio.qing.ui.reusable.TabPagerAdapter;
import cn.norvavio.qing.ui.reusable.UiHelper;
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
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.TabControl;

import java.util.ArrayList;
import java.util.Stack;

public class GroupFragment extends BaseFragment implements OnFileSortClickListener, OnCreateFileListener, PageSelectListener, ToolbarHost, Subscriber {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requesting the options menu makes onCreateOptionsMenu run, and that is where the tab
		// control gets bound to the pager.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Both event types are unregistered together in onDestroy, and onEvent answers either one
        // with a full refresh.
        EventBus.getDefault().register(AccountInfo.class, this);
        EventBus.getDefault().register(SearchResult.class, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.layout_group, container, false);

		PersonalSpaceHelper dbHelper = new PersonalSpaceHelper(getActivity());
		// groupInfo may be null here; the pages then get null in their bundle, while upload and
		// showCreateFileDialog retry the lookup through ensureGroupInfo.
		groupInfo = dbHelper.selectPersonalSpaceInfo(new AppPreferences(QingApp
				.getInstance()).getUserId());

		initFirstRunTip(layout);

		// initViews must run before onCreateOptionsMenu and onDestroy, because they use
		// pagerAdapter and toolbar without null checks.
		initViews(layout);

		return layout;
	}

	private void initViews(View layout) {

		initToolbar(layout);

		initPager(layout);
	}

	private void initPager(View layout) {
		final ViewPager pager = (ViewPager) layout.findViewById(R.id.viewpager);
		pagerAdapter = new TabPagerAdapter(this, pager);
		pagerAdapter.setPageSelectListener(this);

		// Both pages share the same arguments bundle
		Bundle pageArgs = new Bundle();
		pageArgs.putSerializable("GROUPINFO_ARGUMENT", groupInfo);
		pageArgs.putString("key_from_group_type",
				"value_from_group_type_persional_space");
		// Page order fixes the indexes used elsewhere: 0 is TopicFragment and 1 is
		// FileListFragment. onPageSelected, showCreateFileDialog, onSortSelected, onFileCreated
		// and forwardBackPressToFileList all hard-code index 1 for the file list.
		pagerAdapter.addPage(TopicFragment.class, pageArgs);
		pagerAdapter.addPage(FileListFragment.class, pageArgs);

		final Bundle fragmentArgs = getArguments();
		// The start page comes from the NOTIFY_GOTO_PAGE argument and falls back to 0 (topics)
		// when there are no arguments or no such key; a value of 1 opens the file list.
		final int currentPage = fragmentArgs != null ? fragmentArgs.getInt("NOTIFY_GOTO_PAGE", 0) : 0;
		pagerAdapter.setCurrentPosition(currentPage);
	}

	private void initToolbar(View layout) {

		GapLayout glayout = (GapLayout)layout.findViewById(R.id.layouts);

		toolbar = new ToolbarAnimator(glayout);

		// The tags "upload" and "new_file" let setItemChecked and setItemEnabled find these
		// buttons through findViewWithTag.
		final ToolbarItem uploadItem = new ToolbarItem(
				R.drawable.icon_quan_file_upload_,
				R.string.circle_file_list_upload_app_file, "upload",
				new UploadClickListener(this));
		toolbar.addItem(uploadItem);

		final ToolbarItem newFileItem = new ToolbarItem(
				R.drawable.icon_quan_file_add_,
				R.string.quan_create_file_label, "new_file",
				new NewFileClickListener(this));
		toolbar.addItem(newFileItem);

		ArrayList<MoreItem> moreItems = new ArrayList<MoreItem>();
		moreItems.add(new MoreItem(R.string.quan_more_refresh,
				new RefreshClickListener(this)));
		moreItems.add(new MoreItem(R.string.file_list_sort,
				new SortClickListener(this)));
		toolbar.addMoreItem(moreItems);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.group_activity_actions, menu);

		// Every tab view is inflated by TabViewFactory, and the two tabs are added in the same
		// order as the pager pages.
		TabControl tab = (TabControl)MenuItemCompat.getActionView(menu.findItem(R.id.tabcontrol));
		TabViewFactory vf = new TabViewFactory(tab);
		tab.addTab(vf, getString(R.string.group_tab_topic));
		tab.addTab(vf, getString(R.string.group_tab_file));
		pagerAdapter.bindTabControl(tab);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		// Closes any open more popup before the fragment leaves the event bus.
		toolbar.dismissPopup();
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPageSelected(int position) {
		// Every page change brings the toolbar back into view.
		if (toolbar != null) {
			toolbar.show();
		}

		// Switching to topics ends any action mode left open on the file page. getExistingFragment
		// may return null, and the instanceof check rejects it.
		if (position == 0) {
			Fragment fragment = pagerAdapter.getExistingFragment(1);
			if (fragment instanceof FileListFragment) {
				((FileListFragment) fragment).finishActionMode();
			}
		}
	}

	final void upload() {
		if (!ensureGroupInfo()) {
			return;
		}
		if (!StorageUtils.isExternalStorageMounted()) {
			UiHelper.showToast(R.string.external_storage_inaccessible);
		} else {
			// Uploads target the page that is currently shown. If it is the file list with a
			// non-empty folder stack, the bundle gets the stack and the fileId of its last
			// element; for a stack root, A, B the upload goes into B. Otherwise only the group
			// info is passed.
			Fragment fragment = pagerAdapter.getExistingFragment(pagerAdapter
					.getCurrentPosition());
			Stack<FileItem> path = null;
			if (fragment instanceof FileListFragment) {
				path = ((FileListFragment) fragment).getFolderStack();
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("GROUPINFO_ARGUMENT", groupInfo);
			if (path != null && !path.isEmpty()) {
				bundle.putSerializable("upload_path", path);
				bundle.putString("upload_file_id", path.get(path.size() - 1).fileId);
			}
			if (!DeviceCompat.isSupported() && !FileUtil.hasDocumentsDirectory()) {
				// open the upload screen directly instead of the category picker
				startActivity(UploadActivity.createIntent(getActivity(), bundle, "all_task", false));
			} else {
				// In the other case the file-type picker gets the same bundle, with the upload
				// flag set to false.
				UploadDialogFragment uploadFileTypePickDialog = new UploadDialogFragment();
				uploadFileTypePickDialog.setArguments(bundle);
				uploadFileTypePickDialog.setUploadFlag(false);
				uploadFileTypePickDialog.show(getFragmentManager(), "categoryDialog");
			}
		}
	}

	final void showCreateFileDialog() {
		if (!ensureGroupInfo()) {
			return;
		}
		FileListFragment fileListFragment = (FileListFragment) pagerAdapter
				.getExistingFragment(1);
		assert fileListFragment != null;
		// A null folder id means no current folder is known, and then no dialog is shown.
		String parentFileId = fileListFragment.getCurrentFolderId();
		if (parentFileId != null) {

			Bundle bundle = new Bundle();
			bundle.putString("intent_with_group_id", groupInfo.groupId);
			bundle.putString("intent_with_parent_file_id", parentFileId);
			CreateFileTypeDialog dialog = new CreateFileTypeDialog();
			dialog.setArguments(bundle);
			// The dialog runs under the child fragment manager and gets the group id and the
			// parent folder id through its arguments.
			dialog.show(getChildFragmentManager(), "create_file_type_dialog");

		}
	}

	private void initFirstRunTip(View layout) {
		// The helper keeps the inflated layout so that onRefresh can find the tip stub in it.
		FirstRunTipHelper helper = new FirstRunTipHelper(this, getActivity(), layout);
		helper.checkAndRefresh();
	}

	/**
	 * pagerAdapter and toolbar are built in onCreateView and used by most handlers without checks;
	 * groupInfo may stay null until ensureGroupInfo succeeds.
	 */
	private TabPagerAdapter pagerAdapter;
	private GroupInfo groupInfo;
	private ToolbarAnimator toolbar;

	@Override
	public void onSortSelected(int sortType) {
		// A chosen sort always switches to the file page first, and then sorts it only if that
		// page's fragment exists.
		pagerAdapter.setCurrentPosition(1);

		Fragment fragment = pagerAdapter.getExistingFragment(1);
		if (fragment instanceof FileListFragment) {
			((FileListFragment) fragment).sortItems(true, sortType);
		}
	}

	@Override
	public void onFileCreated(FileItem item) {
		pagerAdapter.setCurrentPosition(1);

		Fragment fragment = pagerAdapter.getExistingFragment(1);
		if (fragment instanceof FileListFragment) {
			FileListFragment frg = (FileListFragment) fragment;
			// A new folder is opened in place, with a toast shown for 3500 ms. A new file instead
			// refreshes every page and opens its card in DetailsActivity.
			if (item.isFolder()) {
				frg.enterFolder(item);
				final String tip = getString(
						R.string.quan_new_folder_created, item.name);
				UiHelper.showToast(tip, 3500);
			} else {
				refreshAll();
				final Intent intent = DetailsActivity.newCardIntent(getActivity(),
						item.fileId, "file", item.name);
				startActivity(intent);
			}
		}
	}

	final void refreshAll() {
		// Each existing page is cast to the quan Refreshable interface, so every pager page must
		// implement it; pages not yet created are skipped.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			cn.norvavio.qing.ui.quan.Refreshable fragment = (cn.norvavio.qing.ui.quan.Refreshable) pagerAdapter
					.getExistingFragment(i);
			if (fragment != null) {
				fragment.refresh();
			}
		}
	}

	@Override
	public GapLayout getToolbarLayout() {
		// These ToolbarHost methods delegate to the shared ToolbarAnimator so that child pages can
		// reach the toolbar.
		return toolbar.getLayout();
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

	public void forwardBackPressToFileList() {
		// Closes the file page's action mode; it does nothing if that page has not been created
		// yet.
		FileListFragment fileListFragment = (FileListFragment) pagerAdapter
				.getExistingFragment(1);
		if (fileListFragment != null) {
			fileListFragment.closeActionMode();
		}
	}

	private boolean ensureGroupInfo() {
		// Retries the database lookup only while groupInfo is null, so a later success is kept for
		// upload and create-file. It returns false when the lookup still yields null.
		if (groupInfo == null) {
			PersonalSpaceHelper dbHelper = new PersonalSpaceHelper(getActivity());
			groupInfo = dbHelper
					.selectPersonalSpaceInfo(new AppPreferences(QingApp
							.getInstance()).getUserId());
		}
		return groupInfo != null;
	}

    @Override
    public void setItemChecked(String tag, boolean checked) {
        // Checked swaps the button icon to the close drawable and unchecked to the open drawable;
        // an unknown tag or a button without an icon is ignored.
        final View button = toolbar.getLayout().findViewWithTag(tag);
        if (button != null) {
            final ImageView icon = toolbar.findIcon(button);
            if (icon != null) {
                if (checked) {
                    icon.setImageResource(R.drawable.icon_quan_file_close_);
                } else {
                    icon.setImageResource(R.drawable.icon_quan_file_open_);
                }
            }
        }
    }

    @Override
    public void onEvent(BaseEvent event) {
        if (event.isOfType(AccountInfo.class) || event.isOfType(SearchResult.class)) {
            refreshAll();
        }
    }

    @Override
    public void setItemEnabled(String tag, boolean enabled) {
        // Enabled shows the expand title and icon, disabled shows the collapse pair. Both the
        // title and the icon must be found, or nothing changes.
        View child = toolbar.getLayout().findViewWithTag(tag);
        if (child != null) {
            final TextView title = toolbar.findTitle(child);
            final ImageView icon = toolbar.findIcon(child);
            if (title != null && icon != null) {
                if (enabled) {
                    title.setText(R.string.quan_more_expand);
                    icon.setImageResource(R.drawable.icon_quan_file_expand_);
                } else {
                    title.setText(R.string.quan_more_collapse);
                    icon.setImageResource(R.drawable.icon_quan_file_shrink_);
                }
            }
        }
    }


}
