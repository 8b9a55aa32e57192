/*
 * Shows one group's details and lets the user rename it, or leave or dissolve it depending on the
 * user's role. Server calls run as named tasks through InteractTaskManager, and every result is
 * handled in onTaskFailure, which dispatches on the task name. Rename, delete and quit each show a
 * non-cancelable loading dialog whose fragment tag is that task's name; after recreation
 * restoreState finds those dialogs and resubmits a task only when the manager no longer holds one
 * of that name. groupInfo, userInfo and newGroupName are kept in the saved state.
 */
package cn.norvavio.qing.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.UserQuota;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.DeleteGroupTask;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.reusable.QuitGroupTask;
import cn.norvavio.qing.ui.reusable.RenameGroupTask;
import cn.norvavio.qing.ui.reusable.UiHelper;

public class GroupDetailActivity extends BaseActivity implements TaskListener, QuitGroupDialogListener,
		RenameGroupDialogListener, WidgetGroupActionListener {
	private String groupId = null;
	/**
	 * Both come from a successful load and are read by the rename, quit and dissolve paths for the
	 * name, gid and role.
	 */
	private GroupInfo groupInfo = null;
	private MemberInfo userInfo = null;
	// 存储新群组名
	private String newGroupName = null;

	private InteractTaskManager taskManager = null;

	private WidgetGroupDetail groupWidget = null;

	private ProgressBar progressBar = null;
	private View contentView = null;
	private Button retryButton = null;

	// 用于获取群组信息
	private static final String BUNDLE_PARAM_KEY_GROUP_ID = "key_group_id";
	// 保存群组信息
	private static final String SAVE_STATE_GROUP_INFO = "save_state_group_info";
	// 保存用戶群內信息
	private static final String SAVE_STATE_GROUP_USER_INFO = "save_state_group_user_info";
	// 保存新群组名
	private static final String SAVE_STATE_NEW_GROPUP_NAME = "save_state_new_group_name";

	// refresh group info task
	private static final String TASK_REFRESH_GROUP_INFO = "task_refresh_groupinfo";
	// rename group task
	private static final String TASK_RENAME_GROUP = "task_rename_group";
	// delete group task
	private static final String TASK_DELETE_GROUP = "task_delete_group";
	// quit group task
	private static final String TASK_QUIT_GROUP = "task_quit_goup";

	/**
	 * Wired to the retry button; loadGroupInfo, showProgress and hideContent are package-visible
	 * so other classes in the package can call them.
	 */
	private View.OnClickListener clickListener = new GroupDetailActivityClickListener(this);

	/**
	 * groupId must be non-empty or onCreate throws IllegalArgumentException.
	 */
	public static Intent createIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		intent.putExtra(BUNDLE_PARAM_KEY_GROUP_ID, groupId);
		return intent;
	}

	private void showContent() {
		contentView.setVisibility(View.VISIBLE);
	}

	final void hideContent() {
		contentView.setVisibility(View.GONE);
	}

	final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void showWidget() {
		groupWidget.setVisibility(View.VISIBLE);
	}

	private void hideWidget() {
		groupWidget.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check intent
		groupId = getIntent().getStringExtra(BUNDLE_PARAM_KEY_GROUP_ID);
		// Fails before any view is set up, since the detail load needs the id.
		if (TextUtils.isEmpty(groupId)) {
			throw new IllegalArgumentException("groupid CANNOT be empty");
		}

		setContentView(R.layout.activity_group_detail);
		enableBackNavigation();

		groupWidget = (WidgetGroupDetail) findViewById(R.id.widget_group_detail);
		groupWidget.setWidgetGroupDetailListener(this);

		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar_groupdetail);
		contentView = this.findViewById(R.id.content_frame_groupdetail);
		retryButton = (Button) contentView.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(clickListener);

		taskManager = InteractTaskManager.getInstance(this, this);

		// Start state: only the progress bar is visible until a load result, or restored data,
		// decides between the widget and the retry frame.
		hideWidget();
		hideContent();
		showProgress();

		// The fields are restored first because restoreState branches on groupInfo.
		if (savedInstanceState != null) {
			groupInfo = (GroupInfo) savedInstanceState.getSerializable(SAVE_STATE_GROUP_INFO);
			userInfo = (MemberInfo) savedInstanceState.getSerializable(SAVE_STATE_GROUP_USER_INFO);
			newGroupName = savedInstanceState.getString(SAVE_STATE_NEW_GROPUP_NAME);

			restoreState(savedInstanceState);
		} else {
			loadGroupInfo();
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {

			// With no saved info, a load still tracked by taskManager is left to report back; only
			// when none is tracked is a new load submitted.
			if (groupInfo == null) {
				if (taskManager.getTask(TASK_REFRESH_GROUP_INFO) == null) {
					loadGroupInfo();
				}
			} else {
				// Saved info is shown at once without a reload.
				hideProgress();
				showGroupInfo(groupInfo, userInfo);
				showWidget();

				// DIALOG
				if (hasDialog(TASK_RENAME_GROUP)) {
					// A loading dialog that survived recreation marks a request that was under
					// way; it is resubmitted only if taskManager no longer tracks a task with that
					// name, and rename reuses the saved newGroupName.
					renameGroup(newGroupName, false);
				}
				if (hasDialog(TASK_QUIT_GROUP)) {
					quitGroup(false);
				}
				if (hasDialog(TASK_DELETE_GROUP)) {
					deleteGroup(false);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// All three may be null, for example when the activity is recreated before the first load
		// has finished.
		outState.putSerializable(SAVE_STATE_GROUP_INFO, groupInfo);
		outState.putSerializable(SAVE_STATE_GROUP_USER_INFO, userInfo);
		outState.putString(SAVE_STATE_NEW_GROPUP_NAME, newGroupName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean shouldInterceptBack() {
		// Back and the home button both just finish; no result is set on these paths.
		finish();
		return true;
	}

	@Override
	protected boolean isHomeHandled() {
		finish();
		return true;
	}

	private void enableBackNavigation() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	final void loadGroupInfo() {
		GroupDetailTask task = new GroupDetailTask(groupId);
		// Submitted under TASK_REFRESH_GROUP_INFO so restoreState can find it after recreation.
		taskManager.submit(this, TASK_REFRESH_GROUP_INFO, task, true);
	}

	// show group information
	private void showGroupInfo(GroupInfo groupInfo, MemberInfo userInfo) {
		// With either part missing the widget is hidden and the progress bar is left as it is.
		if (groupInfo != null && userInfo != null) {
			showWidget();
			hideProgress();
			groupWidget.bindGroupInfo(groupInfo, userInfo);
		} else {
			hideWidget();
		}
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task, Throwable error, Object result) {
		// Each dialog task first dismisses its loading dialog by tag, then handles the outcome, so
		// the dialog is gone whether the request worked or not.
		if (TASK_REFRESH_GROUP_INFO.equals(taskName)) {
			onGroupInfoLoaded((GroupDetailTask) task, error, (ApiResult) result);
		} else if (TASK_RENAME_GROUP.equals(taskName)) {
			dismissDialog(TASK_RENAME_GROUP);
			onGroupRenamed(task, error, (ApiResult) result);
		} else if (TASK_DELETE_GROUP.equals(taskName)) {
			dismissDialog(TASK_DELETE_GROUP);
			onGroupDeleted(task, error, (ApiResult) result);
		} else if (TASK_QUIT_GROUP.equals(taskName)) {
			dismissDialog(TASK_QUIT_GROUP);
			onGroupQuit(task, error, (ApiResult) result);
		}
	}

	private void onGroupInfoLoaded(GroupDetailTask task, Throwable error, ApiResult result) {
		// Outcome trace: success shows the widget; an error, a non-ok result or a null result
		// shows a message and the retry frame; a cancelled task with no error shows no message but
		// still ends at the retry frame.
		boolean done = false;
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		} else if (!task.isCancelled()) {
			if (result != null) {
				if (result.isOk()) {
					groupInfo = task.getGroupInfo();
					userInfo = task.getMemberInfo();
					showGroupInfo(groupInfo, userInfo);
					done = true;
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.error_network_connection, 0);
			}
		}

		hideProgress();
		if (done)
			showWidget();
		else
			showContent();
	}

	private void onGroupRenamed(BackgroundTask task, Throwable error, ApiResult result) {
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		} else if (!task.isCancelled()) {
			if (result != null) {
				if (result.isOk()) {
					showCrouton(R.string.group_rename_success, 1);

					// A new GroupInfo is built from the current one with the name replaced by the
					// one the rename task carried, then shown, and a UserQuota event is posted on
					// the default bus.
					groupInfo = new GroupInfo(groupInfo.status, groupInfo.gid, ((RenameGroupTask) task).getNewName(),
							groupInfo.creator, groupInfo.createTime, groupInfo.modifyTime, groupInfo.price,
							groupInfo.groupType, groupInfo.creatorNickname, groupInfo.updateTime, groupInfo.memberCount,
							groupInfo.fileCount, groupInfo.noteCount, groupInfo.leftDay,
							groupInfo.warningMessage, groupInfo.helpLink);
					showGroupInfo(groupInfo, userInfo);

					EventBus.getDefault().post(new UserQuota());
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.error_network_connection, 0);
			}
		}
	}

	private void onGroupDeleted(BackgroundTask task, Throwable error, ApiResult result) {
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		} else if (!task.isCancelled()) {
			if (result != null) {
				if (result.isOk()) {
					UiHelper.showToast(R.string.group_dissolve_success);
					EventBus.getDefault().post(new UserQuota());

					// On success the caller receives RESULT_OK with no data and this screen
					// closes; onGroupQuit does the same after leaving the group.
					setResult(RESULT_OK, null);
					finish();
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.error_network_connection, 0);
			}
		}
	}

	private void onGroupQuit(BackgroundTask task, Throwable error, ApiResult result) {
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		} else if (!task.isCancelled()) {
			if (result != null) {
				if (result.isOk()) {
					UiHelper.showToast(R.string.group_exit_success);
					EventBus.getDefault().post(new UserQuota());

					setResult(RESULT_OK, null);
					finish();
				} else {
					showCrouton(result.msg, 0);
				}
			} else {
				showCrouton(R.string.error_network_connection, 0);
			}
		}
	}

	@Override
	public void showRenameGroupDialog() {
		// RenameGroup dialog
		RenameGroupDialog renameDialog = new RenameGroupDialog();
		Bundle bundle = new Bundle();
		// The current name is passed under "save_state_groupname"; this needs groupInfo to be
		// loaded already.
		bundle.putString("save_state_groupname", groupInfo.groupName);
		renameDialog.setArguments(bundle);
		renameDialog.show(getSupportFragmentManager(), "renameGroupDialog");
	}

	@Override
	public void showQuitGroupDialog() {
		// Quit group dialog
		QuitGroupDialog quitDialog = new QuitGroupDialog();
		Bundle bundle = new Bundle();

		// Role "creator" gets the dissolve wording and any other role the exit wording;
		// onQuitConfirmed makes the same split to pick the task.
		if ("creator".equals(userInfo.role)) {
			// for creator
			bundle.putString("save_state_dialog_title", getString(R.string.group_dissolve_tag));
			bundle.putString("save_state_dialog_msg", getString(R.string.group_dissolve_msg));
			quitDialog.setArguments(bundle);
			quitDialog.show(getSupportFragmentManager(), "quitGroupDialog");
		} else {
			// for others
			bundle.putString("save_state_dialog_title", getString(R.string.group_exit_tag));
			bundle.putString("save_state_dialog_msg", getString(R.string.group_exit_msg));
			quitDialog.setArguments(bundle);
			quitDialog.show(getSupportFragmentManager(), "quitGroupDialog");
		}
	}

	@Override
	public void onRename(String newGroupName) {
		assert (newGroupName != null);
		String trimedNewGroupName = newGroupName.trim();
		// Example: "  Team " is trimmed to "Team"; an all-space input is rejected as empty, and
		// "Team" is rejected when it already is the name. The comparison is case-sensitive.
		if (trimedNewGroupName.length() == 0) {
			// the input is empty
			showCrouton(R.string.error_empty_group_name, 2);
		} else if (groupInfo.groupName.equals(trimedNewGroupName)) {
			// previous: the input is the same as the old group name
			showCrouton(R.string.error_same_group_name, 2);
		} else {
			// update the group name on server
			this.newGroupName = trimedNewGroupName;
			// The trimmed name is kept in a field so restoreState can resubmit it after
			// recreation; the dialog is shown before the request so its tag exists while the task
			// runs.
			showInputDialog(TASK_RENAME_GROUP, false);
			renameGroup(this.newGroupName, false);
		}
	}

	@Override
	public void onQuitConfirmed() {
		// dissolve or exit from group
		if ("creator".equals(userInfo.role)) {
			// dissolve group
			showInputDialog(TASK_DELETE_GROUP, false);
			deleteGroup(false);
		} else {
			// exit from group
			showInputDialog(TASK_QUIT_GROUP, false);
			quitGroup(false);
		}
	}

	private void renameGroup(String newName, boolean event) {
		// event true forces a new submit; with false a task already tracked under this name is not
		// submitted twice. Every call in this class passes false.
		if (event || taskManager.getTask(TASK_RENAME_GROUP) == null) {
			assert (newName != null);
			RenameGroupTask renameTask = new RenameGroupTask(groupInfo.gid, newName);
			taskManager.submit(this, TASK_RENAME_GROUP, renameTask, true);
		}
	}

	private void deleteGroup(boolean event) {
		if (event || taskManager.getTask(TASK_DELETE_GROUP) == null) {
			DeleteGroupTask deleteTask = new DeleteGroupTask(groupInfo.gid);
			taskManager.submit(this, TASK_DELETE_GROUP, deleteTask, true);
		}
	}

	private void quitGroup(boolean event) {
		if (event || taskManager.getTask(TASK_QUIT_GROUP) == null) {
			QuitGroupTask quitTask = new QuitGroupTask(groupInfo.gid);
			taskManager.submit(this, TASK_QUIT_GROUP, quitTask, true);
		}
	}

	private void showInputDialog(String tag, boolean closeable) {
		LoadingDialog loadingDialog = LoadingDialog.newInstance(getString(R.string.group_requesting));
		// Callers pass false, so the user cannot dismiss it; it goes away only through
		// dismissDialog when the task reports.
		loadingDialog.setCancelable(closeable);
		loadingDialog.show(getSupportFragmentManager(), tag);
	}

	private void dismissDialog(String tag) {
		// Finds the dialog by its task-name tag; a missing dialog is ignored.
		LoadingDialog loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag(tag);
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	// check whether the dialog exists
	private boolean hasDialog(String tag) {
		// True for any fragment under the tag, which for task names is the loading dialog from
		// showInputDialog.
		return getSupportFragmentManager().findFragmentByTag(tag) != null;
	}
}
