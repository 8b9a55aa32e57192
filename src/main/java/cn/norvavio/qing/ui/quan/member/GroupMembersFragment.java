/*
 * Shows a group's member list with pull-to-refresh and lets the signed-in user share a join link,
 * change a member's role, remove a member or quit the group. Each action runs as a named
 * background task in InteractTaskManager. All results are routed by task name through
 * onTaskFailure to a handle*Result method, and onTaskSuccess does nothing. Loading dialogs use the
 * task name as their fragment tag, so after recreation restoreState can find them and resubmit or
 * reattach. groupUser, found in the fetched list, decides which actions a long press offers, and
 * selectedUser is the member those actions target.
 */
package cn.norvavio.qing.ui.quan.member;

import android.util.Log;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.c.model.UserQuota;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.quan.Refreshable;
import cn.norvavio.qing.ui.reusable.ConfirmDialog;
import cn.norvavio.qing.ui.reusable.ContactPicker;
import cn.norvavio.qing.ui.reusable.ContactsCallback;
import cn.norvavio.qing.ui.reusable.ShareLinkTask;
import cn.norvavio.qing.ui.reusable.DialogResultListener;
import cn.norvavio.qing.ui.reusable.ItemCheckListener;
import cn.norvavio.qing.ui.reusable.ListCheckDialog;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.reusable.ProgressDialogFragment;
import cn.norvavio.qing.ui.reusable.QuitGroupTask;
import cn.norvavio.qing.ui.reusable.RestoreTask;
import cn.norvavio.qing.ui.reusable.ShareHelper;
import cn.norvavio.qing.wechat.WeChatShare;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The fragment implements the listener interfaces itself, so list, dialog, task and refresh
 * callbacks all land here and share the fields below.
 */
public class GroupMembersFragment extends BaseFragment implements
		TaskListener, MemberListViewListener, MemberManagerListener,
		Refreshable, DialogResultListener, ItemCheckListener,
		ContactsCallback, OnRefreshListener {

	private PullToRefreshContainer refreshContainer = null;
	private MemberListView memberListView = null;
	/**
	 * Index picked in the share dialog, or -1 until a pick. handleLinkResult switches on it when
	 * the join link arrives, so it is saved across recreation.
	 */
	private int shareMethod = -1;
	/**
	 * The member that long-press actions target. It is set in onMemberLongClick before any role
	 * check, so it can hold a member for whom no menu was shown.
	 */
	private MemberInfo selectedUser = null;
	/**
	 * The last member list that loaded successfully; findCurrentGroupUser searches it.
	 */
	private java.util.ArrayList members;
	private GroupInfo groupInfo;
	private cn.norvavio.qing.ui.toolbar.ToolbarHost toolbarEvent;
	/**
	 * Package-private so MembersLinkCancelListener can cancel the link task. It stays null until
	 * onActivityCreated.
	 */
	InteractTaskManager taskManager;
	/**
	 * The signed-in user's own entry in members. It is null while the list is not loaded or lacks
	 * that user, and long presses do nothing while it is null.
	 */
	private MemberInfo groupUser = null;
	private ImageLoader imageLoader;
	/**
	 * Cancels the link task when its progress dialog is cancelled.
	 */
	private android.content.DialogInterface.OnCancelListener cancelListener = new MembersLinkCancelListener(
			this);

	public GroupMembersFragment() {
	}

	@Override
	public void onDestroy() {
		// Pairs with the init call in onCreate.
		imageLoader.release();
		super.onDestroy();
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later calls read groupInfo.groupId and groupInfo.groupName, so the fragment expects this
		// argument to be present.
		if (getArguments() != null)
			groupInfo = (GroupInfo) getArguments()
					.getSerializable("GROUPINFO_ARGUMENT");
		imageLoader = new ImageLoader();
		imageLoader.init(getActivity());
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		// A parent fragment takes priority over the activity as the toolbar host.
		android.support.v4.app.Fragment parent = getParentFragment();
		Object listener;
		if (parent != null)
			listener = parent;
		else
			listener = activity;
		try {
			// createView reads the toolbar layout from this host, so the cast must succeed before
			// any view is created.
			toolbarEvent = (cn.norvavio.qing.ui.toolbar.ToolbarHost) listener;
		} catch (ClassCastException e) {
			// The message names the activity, and also the parent when one exists.
			String errorMessage = activity.toString();
			if (parent != null)
				errorMessage += (new StringBuilder()).append(" or ")
						.append(parent.toString()).toString();
			throw new ClassCastException((new StringBuilder()).append(
					errorMessage).append(" must implement ToolbarEvent")
					.toString());
		}
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that restoreState reads back.
		outState.putInt("share_method", shareMethod);
		outState.putSerializable("save_state_CurrentGroupUserInfo", groupUser);
		outState.putSerializable("save_state_CurrentSelectUserInfo",
				selectedUser);
	}

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		return createView(inflater, container);
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// taskManager must exist before restoreState, which looks up and submits tasks through it.
		taskManager = InteractTaskManager.getInstance(this, this);
		// Runs on every creation, including after recreation, because the member list itself is
		// not saved in the bundle.
		startRefresh();
		if (savedInstanceState != null)
			restoreState(savedInstanceState);
	}

	private void restoreState(android.os.Bundle savedInstanceState) {
		groupUser = (MemberInfo) savedInstanceState
				.getSerializable("save_state_CurrentGroupUserInfo");
		selectedUser = (MemberInfo) savedInstanceState
				.getSerializable("save_state_CurrentSelectUserInfo");
		shareMethod = savedInstanceState.getInt("share_method");
		// If the link task is still running, its dialog gets the cancel listener again. A dialog
		// left behind by a finished task is dismissed.
		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		ProgressDialogFragment dialog = (ProgressDialogFragment) fm
				.findFragmentByTag("MembersLinkTask");
		if (taskManager.getTask("MembersLinkTask") != null) {
			assert dialog != null;
			dialog.setOnCancelListener(cancelListener);
		} else if (dialog != null)
			dialog.dismiss();
		// Resume any role, delete or quit task whose progress dialog survived
		if (hasTask("task_downgrade_group_member_role"))
			downgradeRole(false);
		// hasTask only sees the loading dialog. Each helper submits again only when taskManager no
		// longer holds that name, and it targets the restored selectedUser.
		if (hasTask("task_upgrade_group_member_role"))
			upgradeRole(false);
		if (hasTask("task_delete_group_member"))
			deleteMember(false);
		if (hasTask("task_quit_goup"))
			quitGroup(false);
	}

	private void showShareDialog() {
		// The offered share targets depend on what WeChat sharing supports
		String items[];
		// The string array chosen here depends on WeChat support. Whatever the array,
		// handleLinkResult maps the picked index 0 to plain text share, 1 to mail, 2 to a WeChat
		// chat and 3 to the WeChat timeline.
		if (!WeChatShare.isWeChatInstalled())
			items = getResources().getStringArray(R.array.group_member_share_3);
		else if (!WeChatShare.isTimelineSupported())
			items = getResources().getStringArray(R.array.group_member_share_2);
		else
			items = getResources().getStringArray(R.array.group_member_share);
		// The picked index comes back through onItemCheck.
		ListCheckDialog.newInstance(getString(R.string.member_share_title), items, false, null,
				false).show(getChildFragmentManager(), "ShareDialogFragment");
	}

	private android.view.View createView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container) {
		android.view.View view = inflater.inflate(R.layout.moments_base_layout,
				container, false);
		refreshContainer = (PullToRefreshContainer) view
				.findViewById(R.id.refresh_container);
		refreshContainer.setHeaderBackground(R.color.qing_color_primary);
		refreshContainer.setArrowImage(null);
		refreshContainer.setPTRTextColor(-1);
		refreshContainer.setPTRLastUpdateColor(-1);
		memberListView = (MemberListView) view
				.findViewById(R.id.member_list_view);
		memberListView.setImageLoader(imageLoader);
		memberListView.setGroupInfo(groupInfo);
		// This fragment is the refresh listener, so onRefresh starts the member fetch.
		refreshContainer.setPullToRefreshChild(memberListView);
		refreshContainer.setOnRefreshListener(this);
		memberListView.setOnMemberListViewListener(this);
		// Needs the toolbarEvent resolved in onAttach.
		memberListView.attachLayout(toolbarEvent.getToolbarLayout());
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		ContactPicker.onActivityResult(getActivity(), requestCode, resultCode,
				data);
	}

	@Override
	public void onAddMemberClick() {
		showShareDialog();
	}

	public void startRefresh() {
		if (refreshContainer != null)
			refreshContainer.startRefresh();
	}

	@Override
	public void onRefresh() {
		// Reads groupInfo, which must have been set from the arguments.
		startMembersFetch(groupInfo.groupId);
	}

	@Override
	public boolean onMemberLongClick(MemberInfo item) {
		// Without the signed-in user's own entry, no menu can be chosen; this covers a list not
		// yet loaded and a user absent from it.
		if (groupUser == null)
			return false;
		selectedUser = item;
		String currentGroupRole = selectedUser.role;
		String dialogTitle = getString(R.string.manage_member);
		String items[] = null;
		// No actions are offered on oneself.
		if (groupUser.userId.equals(selectedUser.userId))
			return false;
		// Offered actions depend on the current user's role and the selected member's role
		if ("member".equals(groupUser.role)) {
			return false;
		} else {
			// Example: an admin pressing a plain member gets only the remove item. A creator
			// pressing an admin gets demote and remove, and a creator pressing a member gets
			// promote and remove. Admin-on-admin and any press on the creator return false.
			if ("admin".equals(groupUser.role)) {
				if ("member".equals(currentGroupRole))
					items = (new String[] { getString(R.string.attach_to_parent) });
				else if ("admin".equals(currentGroupRole))
					return false;
				else if ("creator".equals(currentGroupRole))
					return false;
			} else if ("creator".equals(groupUser.role)) {
				if ("member".equals(currentGroupRole))
					items = (new String[] { getString(R.string.upgrade_member),
							getString(R.string.attach_to_parent) });
				else if ("admin".equals(currentGroupRole))
					items = (new String[] {
							getString(R.string.handle_down_to_member),
							getString(R.string.attach_to_parent) });
				else if ("creator".equals(currentGroupRole))
					return false;
			}
			// The picked label returns through onItemPicked.
			ItemPickerDialogFragment.newInstance(dialogTitle, items).show(
					getChildFragmentManager(), "MemberManagerDialog");
		}
		// Returning true marks the long press as handled.
		return true;
	}

	@Override
	public void onItemPicked(String item) {
		// Matches the picked label against the same string resources used to build the menu. The
		// quit label is not among the long-press items built above.
		if (getString(R.string.attach_to_parent).equals(item))
			showRemoveMemberDialog();
		else if (getString(R.string.action_quit_group).equals(item))
			showQuitGroupDialog();
		else if (getString(R.string.upgrade_member).equals(item))
			upgradeMember();
		else if (getString(R.string.handle_down_to_member).equals(item))
			downgradeMember();
	}

	void startMembersFetch(String groupId) {
		// A fetch already running under this name is not duplicated, so repeated pulls share one
		// request. Its result arrives through onTaskFailure under the same name.
		if (taskManager.getTask("MembersFragmentTask") == null) {
			MembersListTask task = new MembersListTask(groupId);
			taskManager.submit(getActivity(), "MembersFragmentTask", task,
					true);
		}
	}

	@Override
	public void onContactsPicked(java.util.ArrayList phones) {
		// Only logs each picked number.
		for (int i = 0; i < phones.size(); i++)
			Log.d("qing", (new StringBuilder()).append("phone :")
					.append((String) phones.get(i)).toString());

	}

	@Override
	public void onItemCheck(int which, boolean choice, Serializable extra) {
		// Called with the index chosen in the share dialog. The dialog's tag equals the task name,
		// so handleLinkResult and restoreState can find it.
		ProgressDialogFragment progressDialog = new ProgressDialogFragment();
		progressDialog.setTitle(getString(R.string.dialog_loading_tip));
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(cancelListener);
		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		progressDialog.show(fm, "MembersLinkTask");
		// Kept until the join link arrives, then read by handleLinkResult.
		shareMethod = which;
		MembersLinkTask task = new MembersLinkTask(groupInfo.groupId);
		taskManager.submit(getActivity(), "MembersLinkTask", task, true);
	}

	@Override
	public void refresh() {
		// Scrolls back to the top before refreshing.
		if (memberListView != null)
			memberListView.setSelection(0);
		startRefresh();
	}

	/**
	 * Does nothing; every result handler in this class is reached from onTaskFailure instead.
	 */
	@Override
	public void onTaskSuccess(String name, BackgroundTask task, Object lastResult) {
	}

	@Override
	public void onTaskFailure(String name, BackgroundTask task,
			Throwable error, Object lastResult) {
		// Routes by task name. The four action tasks first close their loading dialog, while the
		// link and fetch handlers manage their own UI.
		if ("MembersLinkTask".equals(name))
			handleLinkResult(task, error, (ApiResult) lastResult);
		else if ("MembersFragmentTask".equals(name))
			handleFetchResult(task, error, (ApiResult) lastResult);
		else if ("task_quit_goup".equals(name)) {
			dismissProgressDialog("task_quit_goup");
			handleQuitResult(task, error, (ApiResult) lastResult);
		} else if ("task_delete_group_member".equals(name)) {
			dismissProgressDialog("task_delete_group_member");
			handleDeleteResult(task, error, (ApiResult) lastResult);
		} else if ("task_downgrade_group_member_role".equals(name)) {
			dismissProgressDialog("task_downgrade_group_member_role");
			handleDowngradeResult(task, error, (ApiResult) lastResult);
		} else if ("task_upgrade_group_member_role".equals(name)) {
			dismissProgressDialog("task_upgrade_group_member_role");
			handleUpgradeResult(task, error, (ApiResult) lastResult);
		}
	}

	private void handleLinkResult(BackgroundTask task, Throwable error,
			ApiResult result) {
		// The link dialog is closed first on every path.
		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		ProgressDialogFragment progressDialog = (ProgressDialogFragment) fm
				.findFragmentByTag("MembersLinkTask");
		if (progressDialog != null)
			progressDialog.dismiss();
		// An exception takes precedence over the result. A non-ok result shows its server message.
		if (error != null)
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		else if (!result.isOk())
			showCrouton(result.msg, 0);
		else {
			// Formats the share text from the group name and the CheckedUrl's url and checkCode
			// returned by MembersLinkTask.
			String url = getString(R.string.meber_share_content,
					new Object[] { groupInfo.groupName, ((CheckedUrl) result.data).url,
							((CheckedUrl) result.data).checkCode });
			switch (shareMethod) {
			// An unmatched index, such as the initial -1, shares nothing.
			default:
				break;

			case 0:
				ShareHelper.shareText(getActivity(), url);
				break;

			case 1:
				ShareHelper.sendMail(getActivity(), getString(R.string.moments_share_to_mail), url);
				break;

			case 2:
				WeChatShare.shareText(url);
				break;

			case 3:
				WeChatShare.shareTextToTimeline(url);
				break;
			}
		}
	}

	private void handleFetchResult(BackgroundTask task, Throwable error,
			ApiResult result) {
		// finishRefresh runs on every path so the pull header stops. It reports success only
		// when a member list arrived.
		boolean success = false;
		if (error != null)
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		else if (result != null) {
			if (result.isOk()) {
				java.util.ArrayList members = (java.util.ArrayList) result.data;
				if (members != null) {
					// The stored list is replaced only when data arrived, so a failed fetch keeps
					// the previous list on screen.
					this.members = members;
					memberListView.setItems(this.members);
					success = true;
					// Recomputed from each new list, so the long-press menu follows the current
					// user's latest role.
					groupUser = findCurrentGroupUser();
				} else {
					showCrouton(getString(R.string.data_error), 0);
				}
			} else {
				showCrouton(result.msg, 0);
			}
		} else {
			showCrouton(getString(R.string.data_error), 0);
		}
		refreshContainer.finishRefresh(success);
	}

	private void handleQuitResult(BackgroundTask task, Throwable error,
			ApiResult result) {
		// Errors are reported even for cancelled tasks. A cancelled task with no error shows
		// nothing.
		if (error != null)
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		else if (!task.isCancelled())
			if (result != null) {
				if (result.isOk()) {
					// A successful quit closes the hosting activity and posts a UserQuota event to
					// EventBus subscribers.
					getActivity().finish();
					EventBus.getDefault().post(new UserQuota());
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.data_error, 0);
			}
	}

	private void handleDeleteResult(BackgroundTask task, Throwable error,
			ApiResult result) {
		if (error != null)
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		else if (!task.isCancelled()) {
			if (result != null) {
				if (result.isOk()) {
					// Refetches so the removed member drops out of the list.
					showCrouton(R.string.delete_this_member_success, 1);
					startRefresh();
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.data_error, 0);
			}
		}
	}

	private void handleDowngradeResult(BackgroundTask task, Throwable error,
			ApiResult result) {
		if (error != null)
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		else if (!task.isCancelled()) {
			if (result != null) {
				if (result.isOk()) {
					showCrouton(R.string.handle_down_to_member_success, 1);
					// Refetches so the new role and groupUser are reloaded.
					startRefresh();
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.data_error, 0);
			}
		}
	}

	private void handleUpgradeResult(BackgroundTask task, Throwable error,
			ApiResult result) {
		if (error != null)
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		else if (!task.isCancelled())
			if (result != null) {
				if (result.isOk()) {
					showCrouton(R.string.upgrade_member_success, 1);
					startRefresh();
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.data_error, 0);
			}
	}

	// Finds the signed-in user's entry in the loaded member list
	private MemberInfo findCurrentGroupUser() {
		if (members != null) {
			// The signed-in user's id comes from app preferences.
			AppPreferences appPrefs = new AppPreferences(QingApp.getInstance());
			Iterator iterator = members.iterator();
			MemberInfo item;
			// Walks the list until a userId equals the stored id, so with duplicates the first
			// match wins. Running out of items returns null.
			do {
				if (!iterator.hasNext())
					return null;
				item = (MemberInfo) iterator.next();
			} while (!item.userId.equals(appPrefs.getUserId()));
			return item;
		} else {
			return null;
		}
	}

	/**
	 * The message uses selectedUser's nickname, so a long press must have set selectedUser first.
	 */
	public void showRemoveMemberDialog() {
		// Code 2 comes back through onResult and deletes selectedUser.
		ConfirmDialog
				.newInstance(getString(R.string.attach_to_parent),
						getString(R.string.attach_to_parent_confirm,
								new Object[] { selectedUser.nickname }), true, 2).show(
						getChildFragmentManager(), "checkInfoDialog");
	}

	/**
	 * Both confirm dialogs share the tag checkInfoDialog and differ only by their result code.
	 */
	public void showQuitGroupDialog() {
		// Code 1 comes back through onResult and quits the group.
		ConfirmDialog
				.newInstance(getString(R.string.action_quit_group),
						getString(R.string.confirm_quit_group, new Object[] { groupInfo.groupName }),
						true, 1).show(getChildFragmentManager(),
						"checkInfoDialog");
	}

	/**
	 * Shows a non-cancelable loading dialog under the task name, then submits the role change for
	 * selectedUser. handleDowngradeResult closes the dialog.
	 */
	public void downgradeMember() {
		showProgressDialog("task_downgrade_group_member_role", false);
		downgradeRole(false);
	}

	/**
	 * Same as downgradeMember, but with the admin role.
	 */
	public void upgradeMember() {
		showProgressDialog("task_upgrade_group_member_role", false);
		upgradeRole(false);
	}

	@Override
	public void onResult(int which) {
		// which is the code given to ConfirmDialog: 2 from showRemoveMemberDialog, 1 from
		// showQuitGroupDialog.
		if (2 == which) {
			showProgressDialog("task_delete_group_member", false);
			deleteMember(false);
		} else if (1 == which) {
			showProgressDialog("task_quit_goup", false);
			quitGroup(false);
		}
	}

	/**
	 * Passing reuse as true forces a new submission. With false, a task still registered under
	 * this name is left to finish. Every caller here passes false.
	 */
	private void downgradeRole(boolean reuse) {
		if (reuse || taskManager.getTask("task_downgrade_group_member_role") == null) {
			// Sends the group id, the selected member's id and the target role "member".
			RestoreTask task = new RestoreTask(groupInfo.groupId, selectedUser.userId,
					"member");
			taskManager.submit(getActivity(),
					"task_downgrade_group_member_role", task, true);
		}
	}

	private void upgradeRole(boolean reuse) {
		if (reuse || taskManager.getTask("task_upgrade_group_member_role") == null) {
			RestoreTask task = new RestoreTask(groupInfo.groupId, selectedUser.userId,
					"admin");
			taskManager.submit(getActivity(),
					"task_upgrade_group_member_role", task, true);
		}
	}

	private void deleteMember(boolean reuse) {
		if (reuse || taskManager.getTask("task_delete_group_member") == null) {
			// Deletion submits a ShareLinkTask with the group id and the selected member's id.
			ShareLinkTask task = new ShareLinkTask(groupInfo.groupId, selectedUser.userId);
			taskManager.submit(getActivity(), "task_delete_group_member", task,
					true);
		}
	}

	private void quitGroup(boolean reuse) {
		if (reuse || taskManager.getTask("task_quit_goup") == null) {
			QuitGroupTask task = new QuitGroupTask(groupInfo.groupId);
			taskManager.submit(getActivity(), "task_quit_goup", task, true);
		}
	}

	private void showProgressDialog(String tag, boolean reuse) {
		LoadingDialog loadingDlg = LoadingDialog.newInstance(getString(R.string.loading));
		// All callers pass false, so back presses and outside touches do not cancel it. The dialog
		// stays until dismissProgressDialog.
		loadingDlg.setCancelable(reuse);
		loadingDlg.show(getChildFragmentManager(), tag);
	}

	private void dismissProgressDialog(String tag) {
		LoadingDialog loadingDlg = (LoadingDialog) getChildFragmentManager()
				.findFragmentByTag(tag);
		// A missing dialog under the tag, for example one already dismissed, makes this a no-op.
		if (loadingDlg != null)
			loadingDlg.dismiss();
	}

	/**
	 * Checks the child fragment manager for a fragment with this tag, that is the loading dialog
	 * from showProgressDialog, not the task manager.
	 */
	private boolean hasTask(String tag) {
		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		android.support.v4.app.Fragment fragment = fm.findFragmentByTag(tag);
		boolean has = fragment != null;
		return has;
	}
}
