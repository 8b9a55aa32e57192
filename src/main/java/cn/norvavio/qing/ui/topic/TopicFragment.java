/*
 * Shows a group's activity entries in a pull-to-refresh list, with paging and a context menu. A
 * pull calls onRefresh, which loads the first page with TopicLoadTask, or in personal-space mode
 * may first fetch the space with ListRootTask and then load. Load-more asks for the page after the
 * last entry's `mtime`. Task outcomes are handled only in onTaskFailure, which dispatches by task
 * name; onTaskSuccess does nothing. The `loading` flag prevents overlapping list loads. Delete
 * actions show a waiting dialog that every delete handler dismisses.
 */
package cn.norvavio.qing.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.BatchResult;
import cn.norvavio.qing.sync.model.FailedEntry;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.PersonalSpaceHelper;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.reusable.FolderTask;
import cn.norvavio.qing.ui.reusable.ListRootTask;
import cn.norvavio.qing.ui.reusable.LoadFileTask;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.toolbar.ToolbarHost;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.LoadMoreListener;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.util.ArrayList;

public class TopicFragment extends BaseFragment implements 
															View.OnClickListener, 
															TaskListener,
															cn.norvavio.qing.ui.group.Refreshable,
															cn.norvavio.qing.ui.quan.Refreshable, 
															TopicListener, LoadMoreListener,
															OnRefreshListener {
	/**
	 * Compared against the personal-space value to choose the refresh path and the context menu;
	 * restored from saved state or the arguments.
	 */
	private String groupType = null;
	private PullToRefreshContainer refreshContainer = null;
	private TopicListView listView = null;
	private View emptyView = null;
	private View loadingView = null;
	
	private String groupId;
	private InteractTaskManager taskManager = null;
	private ImageLoader imageLoader = null;

	private ToolbarHost toolbar;
	private GroupInfo groupInfo = null;
	/**
	 * Set when a list task is submitted and cleared by every task outcome; onRefresh and
	 * startLoadMoreTask do nothing while it is set.
	 */
	private boolean loading = false;
	/**
	 * The empty view is attached only after the first successful refresh, so the empty notice
	 * cannot appear before any data has arrived.
	 */
	private boolean firstPage = true;
	/**
	 * Becomes true after any successful refresh; from then on, failures no longer bring up the
	 * retry view.
	 */
	private boolean hasData = false;
	
	/**
	 * The same list object is given to listView.setListData, so load-more appends to it in place
	 * and then rebinds.
	 */
	private ArrayList topics = null;

	/**
	 * `loadingView` holds the retry button; it is hidden whenever a refresh starts.
	 */
	private void hideLoading() {
		if (loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Shown only while no refresh has succeeded, so the user can retry.
	 */
	private void showRetryView() {
		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The toolbar is set here because onCreateView calls toolbar.getToolbarLayout().
	 */
	@Override
	public void onAttach(Activity activity) {
		// The toolbar host is the value of getParentFragment() when it is non-null, otherwise the activity.
		// Casting before super.onAttach makes a wrong host fail at attach time.
		Fragment parentFragment = getParentFragment();
		Object parent = parentFragment != null ? parentFragment : activity;

		try {
			toolbar = (ToolbarHost) parent;
		} catch (ClassCastException e) {
			String name = null;

			if (parentFragment != null) {
				name = activity.toString() + " or " + parentFragment.toString();
			} else {
				name = activity.toString();
			}

			throw new ClassCastException(name
					+ " must implement ToolbarEvent");
		}

		super.onAttach(activity);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One loader per fragment, passed to the list in onCreateView and released in onDestroy.
		imageLoader = new ImageLoader();
		imageLoader.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved state takes precedence over the arguments. Both use the same keys, which
		// onSaveInstanceState() writes back.
		if (savedInstanceState != null) {
			groupType = savedInstanceState
					.getString("key_from_group_type");
			groupInfo = (GroupInfo) savedInstanceState
					.getSerializable("GROUPINFO_ARGUMENT");
		} else {
			Bundle bandle = getArguments();
			if (bandle!=null) {
				groupType = bandle.getString("key_from_group_type");
				groupInfo = (GroupInfo) bandle
						.getSerializable("GROUPINFO_ARGUMENT");
			}
		}
		
		View result = inflater.inflate(R.layout.fragment_topic, container,
				false);
		refreshContainer = (PullToRefreshContainer) result
				.findViewById(R.id.refresh_layout);
		listView = (TopicListView) result.findViewById(R.id.listview);

		emptyView = result.findViewById(R.id.pinned_notice);
		loadingView = result.findViewById(R.id.loading_progress_view);
		
		refreshContainer.setPullToRefreshChild(listView);
		refreshContainer.setOnRefreshListener(this);
		listView.setOnLoadMoreListViewListener(this);
		listView.setTopicListViewListener(this);
		
		// The retry button sits inside `loadingView`, so it is visible only together with the
		// retry view.
		Button errorRetryButton = (Button) loadingView.findViewById(R.id.quan_retry_button);
		errorRetryButton.setOnClickListener(this);
		listView.setImageLoader(imageLoader);
		listView.attachLayout(toolbar.getToolbarLayout());
		

		taskManager = InteractTaskManager.getInstance(this, this);
		registerForContextMenu(listView);
		// Starts the first load by starting the container's refresh.
		startRefresh();

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_from_group_type", groupType);
		outState.putSerializable("GROUPINFO_ARGUMENT", groupInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taskManager != null) {
			// Only the two list tasks are cancelled here; personal-space and delete tasks are not.
			taskManager.cancelTask("Refresh_Topics_Task");
			taskManager.cancelTask("LoadMore_Topics_Task");
		}
		imageLoader.release();
		
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		final ActivityEntry entry = (ActivityEntry) listView.getAdapter()
				.getItem(position);

		MenuInflater inflater = getActivity().getMenuInflater();

		// In personal-space mode every entry gets the group-content menu with its second item
		// hidden. Elsewhere, the menu depends on `ctype` compared case-insensitively, and other
		// types get no items.
		if ("value_from_group_type_persional_space"
				.equals(groupType)) {
			inflater.inflate(R.menu.menu_item_group_content, menu);
			MenuItem delete_menu = menu.getItem(1
					);
			delete_menu.setVisible(false);
			menu.setHeaderTitle(R.string.action_file);
		} else {
			if ("file".equalsIgnoreCase(entry.ctype)) {// 文件
				inflater.inflate(R.menu.menu_item_group_content, menu);
				MenuItem delete_menu = menu.getItem(1);
				delete_menu.setVisible(false);
				menu.setHeaderTitle(R.string.action_file);
			} else if ("note".equalsIgnoreCase(entry.ctype)) {// 笔记
				inflater.inflate(R.menu.menu_item_quan_file, menu);
				MenuItem delete_menu = menu.getItem(1);
				delete_menu.setVisible(false);
				menu.setHeaderTitle(R.string.action_note);
			}
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		final ActivityEntry entry = (ActivityEntry) listView.getAdapter()
				.getItem(position);

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_open_delete:
			deleteFile(entry);
			break;
		case R.id.menu_open_open:
		case R.id.menu_open_note_open:
			removeChild(entry);
			break;
		case R.id.menu_open_note_delete:
			deleteNote(entry);
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	public void startRefresh() {
		hideLoading();

		if (refreshContainer != null) {
			refreshContainer.startRefresh();
		}
	}
	
	private void startLoadMoreTask() {
		// The assert does not guard at run time: with a null list, `topics.get` throws
		// NullPointerException, and with an empty one, IndexOutOfBoundsException.
		if (loading == true) {
			return;
		}
		
		assert topics !=null && topics.size() > 0;
		ActivityEntry last_entry = (ActivityEntry) topics.get(topics.size()-1);
		
		// Asks for the next 30 entries from the last entry's `mtime`, in the "down" direction.
		TopicLoadTask task = new TopicLoadTask(groupId, true,last_entry.mtime, 30L);
		taskManager.submit(getActivity(), "LoadMore_Topics_Task", task, true);

	}
	
	private void startRefreshTask() {
		// A refresh always starts from time 0; TopicLoadTask forces 0 when `down` is false anyway.
		TopicLoadTask task = new TopicLoadTask(groupId, false, 0, 30L);
		taskManager.submit(getActivity(), "Refresh_Topics_Task", task, true);

	}

	private void startPersonalSpaceTask() {
		ListRootTask task = new ListRootTask();
		taskManager.submit(getActivity(),
				"task_name_personal_space_topic", task,
				true);
	}
	
	@Override
	public void reloadFromTop() {
		startRefresh();
		if (listView != null) {
			// Whatever the prior value, stack-from-bottom ends up off, after passing through on.
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
			listView.resetLoadMore();
		}
	}
	
	@Override
	public void refresh() {
		reloadFromTop();
	}
	
	////////////////////////////////////// Interface of OnRefreshListener ////////////////////////////////////////////////
	@Override
	public void onRefresh() {
		// In personal-space mode, with no `groupInfo` yet, the space is fetched first and the
		// topics are loaded after it. Other groups without `groupInfo` end the pull at once as
		// failed. When a load is already running, the pull is left for that load's handler to
		// finish.
		if ("value_from_group_type_persional_space"
				.equals(groupType)) {// 个人空间
			if (!loading) {
				if (groupInfo == null) {
					startPersonalSpaceTask();
				} else {
					groupId = groupInfo.id;
					startRefreshTask();
				}

				loading = true;
				listView.resetLoadMore();
			}
		} else {
			if (groupInfo == null) {
				refreshContainer.finishRefresh(false);
			} else {

				groupId = groupInfo.id;
				if (!loading) {
					startRefreshTask();
					loading = true;
					listView.resetLoadMore();
				}
			}
		}
	}
	////////////////////////////////////// interface of TopicListener  ////////////////////////////////////////////////
	@Override
	public void addChild(ActivityEntry item) {
		// Opens the details screen for the tapped entry.
		Intent intent = DetailsActivity.newCardInfoIntent(getActivity(), item);
		startActivity(intent);
	}
	////////////////////////////////////// interface of LoadMoreListener ////////////////////////////////////////////////
	@Override
	public void onLoadMore() {
		startLoadMoreTask();
	}
	
	////////////////////////////////////// Interface of OnClickListener ////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_retry_button:
			startRefresh();
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK shows the delete-success message and reloads.
		if (1 == requestCode
				&& Activity.RESULT_OK == resultCode) {
	
			showCrouton(R.string.team_delete_file_success,
					1);
			startRefresh();
	
		}
	}
	
	@Override
	public void onTaskSuccess(String name, BackgroundTask task,
			Object result1) {}

	@Override
	public void onTaskFailure(String name, BackgroundTask task,
			Throwable excpt, Object result1) {
		
		// Routes by task name; `loading` is cleared after any outcome, including unknown names.
		if ("Refresh_Topics_Task".equals(name)) {
			onRefreshFinished(task, excpt, (ApiResult) result1);
		} else if ("LoadMore_Topics_Task".equals(name)) {
			onLoadMoreFinished(task, excpt, (ApiResult) result1);
		} else if ("task_name_personal_space_topic"
				.equals(name)) {
			onPersonalSpaceFinished(task, excpt, (ApiResult) result1);
		} else if ("task_delete_file".equals(name)) {
			onDeleteFileFinished((FolderTask) task, excpt, (ApiResult) result1);
		} else if ("task_delete_note".equals(name)) {
			onDeleteNoteFinished((LoadFileTask) task, excpt, (ApiResult) result1);
		} 
		loading = false;
	}
	
	/**
	 * A cancelled task shows no message but still ends the pull as failed. On success the whole
	 * list is replaced by `result.data`.
	 */
	private void onRefreshFinished(BackgroundTask task, Throwable excpt,
			ApiResult result) {
		boolean success = false;
		if (excpt != null) {
			showCrouton(ErrorMessages.getErrorMessage(excpt),
					0);
		} else {
			if (!task.isCancelled()) {
				
				if (result != null) {
					if (result.isOk()) {
						if (firstPage){
							//first time to list entries
							listView.setEmptyView(emptyView);
							firstPage = false;
						}
						
						//bind to list view
						topics = (ArrayList) result.data;
						listView.setListData(topics);

						hasData = true;
						success = true;
					} else {
						showCrouton(result.msg, 0);
					}
				} else {
					showCrouton(getString(R.string.team_api_result_null),
							0);
				}
			}
		}

		refreshContainer.finishRefresh(success);

		loading = false;

		if (hasData == false) {
			showRetryView();
		}
	}

	/**
	 * An empty page marks the end of the data; otherwise the page is appended and rebound. The
	 * load-more footer is stopped on every outcome.
	 */
	private void onLoadMoreFinished(BackgroundTask task, Throwable excpt,
			ApiResult apiResult) {
		if (excpt != null) {
			showCrouton(ErrorMessages.getErrorMessage(excpt),
					0);
		} else {
			if (!task.isCancelled()) {
				
				if (apiResult != null) {
					if (apiResult.isOk()) {// 成功

						ArrayList list = (ArrayList) apiResult.data;
						if (list.size() == 0) {
							listView.showNoMoreData();
						} else {
							topics.addAll(list);
							listView.setListData(topics);
							
						}
					} else {
						showCrouton(apiResult.msg, 0);
					}
				} else {
					showCrouton(getString(R.string.team_api_result_null),
							0);
				}
			}
		}

		listView.stopLoadMore();
		loading = false;
	}

	/**
	 * On success the refresh indicator stays running, because startRefreshTask continues the
	 * refresh and onRefreshFinished finishes it. The space info is stored for the current user id.
	 */
	private void onPersonalSpaceFinished(BackgroundTask task,
			Throwable excpt, ApiResult result) {
		boolean success = false;
		if (excpt != null) {
			showCrouton(ErrorMessages.getErrorMessage(excpt),
					0);
		} else {
			if (!task.isCancelled()) {
				if (result != null) {
					if (result.isOk()) {// 成功
						// Caching `groupInfo` makes later pulls go straight to startRefreshTask
						// without fetching the space again.
						groupInfo = (GroupInfo) result.data;
						groupId = groupInfo.id;

						success = true;
						PersonalSpaceHelper helper = new PersonalSpaceHelper(
								getActivity());
						AppPreferences appPreferences = new AppPreferences(
								QingApp.getInstance());
						helper.insertPersonalSpaceInfo(groupInfo, appPreferences.getUserId());
						startRefreshTask();
					} else {
						showCrouton(result.msg, 0);
					}
				} else {
					showCrouton(getString(R.string.team_api_result_null),
							0);
				}
			}
		}

		// On failure the pull ends here, because no topic refresh was started to end it.
		if (success == false) {
			refreshContainer.finishRefresh(false);
		}

		if (success == false && hasData == false) {
			showRetryView();
		}
	}
	
	private void dismissWaitingDialog() {
		// Found by the same tag that deleteFile and deleteNote use to show the dialog.
		LoadingDialog dialog = (LoadingDialog) getChildFragmentManager().findFragmentByTag(
				"tag_dlg_waiting");
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * An empty failure list triggers a reload. Otherwise only the first failure's message is
	 * shown, and the list is not reloaded.
	 */
	private void onSpaceInfoLoaded(BatchResult result) {
		if (result.failList.size() <= 0) {
			startRefresh();
		} else {
			FailedEntry entry = (FailedEntry) result.failList.get(0);
			showCrouton(entry.msg, 0);
		}
	}
	
	private void onDeleteFileFinished(FolderTask task, Throwable excpt,
			ApiResult result) {
		// The dialog is closed before the result is inspected, so it goes away on every outcome,
		// cancellation included.
		dismissWaitingDialog();

		if (excpt != null) {
			showCrouton(ErrorMessages.getErrorMessage(excpt),
					0);
		} else {
			if (!task.isCancelled()) {
				
				if (result != null) {
					if (result.isOk()) {
						onSpaceInfoLoaded((BatchResult) result.data);
					} else {
						showCrouton(result.msg, 0);
					}
				} else {
					showCrouton(getString(R.string.team_api_result_null),
							0);
				}
			}
		}
	}
	
	private void onDeleteNoteFinished(LoadFileTask task, Throwable excpt,
			ApiResult result) {
		dismissWaitingDialog();
		if (excpt != null) {
			showCrouton(ErrorMessages.getErrorMessage(excpt),
					0);
		} else {
			if (!task.isCancelled()) {
				
				if (result != null) {
					if (result.isOk()) {
						startRefresh();
					} else {
						showCrouton(result.msg, 0);
					}
				} else {
					showCrouton(getString(R.string.team_api_result_null),
							0);
				}
			}
		}
		
	}
	
	/**
	 * Only opens the details screen for the entry, the same as addChild; nothing is removed from
	 * the list.
	 */
	private void removeChild(ActivityEntry child) {
		Intent intent = DetailsActivity.newCardInfoIntent(getActivity(), child);
		startActivity(intent);
	}
	
	/**
	 * Builds a FolderTask from the file's id and name; its outcome arrives in onDeleteFileFinished
	 * under "task_delete_file".
	 */
	private void deleteFile(ActivityEntry child) {
		LoadingDialog dialog = LoadingDialog.newInstance(getString(R.string.alert_deleting_file));
		dialog.show(getChildFragmentManager(), "tag_dlg_waiting");
		
		FolderTask task = new FolderTask(child.file.id, child.file.name);
		taskManager.submit(getActivity(), "task_delete_file", task, true);
	}
	
	/**
	 * Builds a LoadFileTask from the note id; its outcome arrives in onDeleteNoteFinished under
	 * "task_delete_note".
	 */
	private void deleteNote(ActivityEntry child) {
		LoadingDialog dialog = LoadingDialog.newInstance(getString(R.string.alert_deleting_note));
		dialog.show(getChildFragmentManager(), "tag_dlg_waiting");
		
		LoadFileTask task = new LoadFileTask(child.note.id);
		taskManager.submit(getActivity(), "task_delete_note", task, true);
	}
}
