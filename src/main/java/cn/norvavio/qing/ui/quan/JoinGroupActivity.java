/*
 * Screen for joining an existing group from a group id and an optional check code, passed as
 * extras built by buildArguments or createIntent. After a session check it fetches the group with
 * a GroupFetchTask under "task_get_groupinfo", and the join itself runs as a GroupJoinTask under
 * "task_join_group". onTaskFailure routes both outcomes by key into handlers that update
 * groupInfo, isMember and hasJustJoined, and every handler ends in updateState, which redraws the
 * whole screen from those fields and the group's joinStatus. These fields and the typed check code
 * are saved across recreation, and handleTasksInProgress shows the requesting state if a task is
 * still pending.
 */
package cn.norvavio.qing.ui.quan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.ActivityStackRootHelper;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.IntentFlags;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.UserQuota;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class JoinGroupActivity extends BaseActivity implements TaskListener {
	private static final String KEY_GROUPID = "key_groupid";
	/**
	 * Used both as the intent extra and as the saved-state key, so after recreation the saved text
	 * replaces the one from the intent.
	 */
	private static final String KEY_CHKCODE = "key_chkcode";

	private static final String SAVE_GROUPINFO = "savekey_groupinfo";
	private static final String SAVE_IS_MEMEBER = "savekey_is_memeber";
	private static final String SAVE_HAS_JUST_JOIN_GROUP = "savekey_has_just_join_group";

	private String groupId;
	GroupInfo groupInfo;
	String chkCode;
	/**
	 * Set from the fetch result via task.isFound(), or to true after a successful or duplicate
	 * join.
	 */
	boolean isMember = false;

	/**
	 * Chooses between the two member messages in showMemberState: "joined" wording with the user's
	 * nickname, or the "can join directly" wording.
	 */
	private boolean hasJustJoined = false;

	private View panelView;
	EditText chkCodeEdit;
	private Button joinButton;
	private ProgressBar progressBar;
	private ReEllipsizeTextView groupNameView;
	private TextView descView;
	private TextView statusView;
	private View inputView;

	private InteractTaskManager taskManager;

	/**
	 * Rejects an empty or null group id with IllegalArgumentException; a null check code is
	 * allowed.
	 */
	public static Bundle buildArguments(String groupId, String chkCode) {
		if (TextUtils.isEmpty(groupId)) {
			throw new IllegalArgumentException("groupid CANNOT be empty");
		}

		Bundle arguments = new Bundle();
		arguments.putString(KEY_GROUPID, groupId);
		arguments.putString(KEY_CHKCODE, chkCode);
		return arguments;
	}

	public static Intent createIntent(Context context, String groupId,
			String chkCode) {
		Intent intent = new Intent(context, JoinGroupActivity.class);
		intent.putExtras(buildArguments(groupId, chkCode));
		return intent;
	}

	private final View.OnClickListener clickListener = new JoinGroupClickListener(
			this);

	/**
	 * Case-insensitive, so "deny" and "DENY" both count. It dereferences groupInfo, so callers
	 * check it for null first.
	 */
	final boolean isJoinDenied() {
		return "deny".equalsIgnoreCase(groupInfo.joinStatus);
	}

	private void showInputPanel() {
		this.inputView.setVisibility(View.VISIBLE);
	}

	private void hideInputPanel() {
		this.inputView.setVisibility(View.GONE);
	}

	private void showChkCode() {
		chkCodeEdit.setText(chkCode);
		chkCodeEdit.setVisibility(View.VISIBLE);
	}

	private void hideChkCode() {
		chkCodeEdit.setVisibility(View.GONE);
	}

	private void showStatus() {
		statusView.setVisibility(View.VISIBLE);
	}

	private void hideStatus() {
		statusView.setVisibility(View.GONE);
	}

	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	private void showPanel() {
		panelView.setVisibility(View.VISIBLE);
	}

	private void hidePanel() {
		panelView.setVisibility(View.GONE);
	}

	/**
	 * Derives the check code field's visibility and enabled state and the button's text, color and
	 * enabled state from three cases. While requesting, the button is disabled and the field stays
	 * visible but read-only. With group info, a denied join hides the field and shows the "request
	 * sent" text on the list background color; a member hides the field with the confirm text;
	 * otherwise the field is visible and the button reads "join now". Without group info the
	 * button is simply enabled.
	 */
	private void updateJoinButton(boolean isRequesting) {

		int nameEditSecVisibility = View.VISIBLE;
		boolean editEnabled = true;
		boolean buttonEnabled = false;
		int textRes = R.string.quan_join_now;
		int btnBackgroundRes = R.color.common_theme_color;
		if (isRequesting) {
			buttonEnabled = false;
			textRes = R.string.request_join;
			editEnabled = false;
			nameEditSecVisibility = View.VISIBLE;
		} else {
			if (this.groupInfo != null) {

				if (isJoinDenied()) {
					editEnabled = false;
					buttonEnabled = true;
					nameEditSecVisibility = View.GONE;
					textRes = R.string.request_has_send;
					btnBackgroundRes = R.color.quan_list_background;
				} else if (this.isMember) {
					buttonEnabled = true;
					textRes = R.string.request_join_comfirm;
					nameEditSecVisibility = View.GONE;
				} else {
					buttonEnabled = true;
					nameEditSecVisibility = View.VISIBLE;
				}
			} else {
				buttonEnabled = true;
			}
		}

		// Applied last in updateState, so this visibility overrides what showChkCode or
		// hideChkCode set just before.
		chkCodeEdit.setVisibility(nameEditSecVisibility);
		chkCodeEdit.setEnabled(editEnabled);
		joinButton.setEnabled(buttonEnabled);
		joinButton.setText(textRes);
		joinButton.setBackgroundColor(getResources().getColor(
				btnBackgroundRes));

	}

	private void showGroupInfo(GroupInfo groupInfo) {
		if (groupInfo != null) {
			String groupName = groupInfo.name;
			String infoText = getString(R.string.request_quan_desc,
					groupInfo.creatorName,
					FormatUtils.formatEpochSeconds(groupInfo.createTime));
			setInfoTexts(groupName, infoText);
		}
	}

	private void setInfoTexts(String groupName, String infoText) {
		groupNameView.setText(groupName);
		descView.setText(infoText);
	}

	/**
	 * groupId always comes from the intent; groupInfo and the flags are restored only from saved
	 * state and otherwise keep their defaults.
	 */
	void readArguments(Bundle savedInstanceState) {
		Bundle arguments = getIntent().getExtras();
		groupId = arguments.getString(KEY_GROUPID);
		if (savedInstanceState == null) {
			chkCode = arguments.getString(KEY_CHKCODE);
		} else {
			chkCode = savedInstanceState.getString(KEY_CHKCODE);
			groupInfo = (GroupInfo) savedInstanceState
					.getSerializable(SAVE_GROUPINFO);
			isMember = savedInstanceState.getBoolean(SAVE_IS_MEMEBER);
			hasJustJoined = savedInstanceState
					.getBoolean(SAVE_HAS_JUST_JOIN_GROUP);
		}
	}

	/**
	 * Reached from updateState only while groupInfo is null, which shows the progress bar alone.
	 */
	private void showJoinState() {
		this.hidePanel();
		if (this.groupInfo == null) {
			this.hideInputPanel();
			this.showProgressBar();
		} else {
			this.hideProgressBar();
			this.showInputPanel();
		}
	}

	/**
	 * Shows the action panel, whose reload button is wired to clickListener in findViews.
	 */
	private void showErrorState() {
		hideInputPanel();
		hideProgressBar();
		showPanel();
	}

	private void showDeniedState() {
		hideChkCode();
		hideStatus();
		setInfoTexts(groupInfo.name, getString(R.string.request_has_denied));
	}

	/**
	 * Uses the session user's nickname, so a session must exist here.
	 */
	private void showMemberState() {
		if (hasJustJoined) {
			setInfoTexts(
					getString(R.string.request_has_join),
					getString(R.string.joined_group,
							QingApp.getSession().getUser().nickname,
							groupInfo.name));
		} else {
			setInfoTexts(getString(R.string.request_has_join),
					getString(R.string.request_can_join_directly, groupInfo.name));
		}
		hideChkCode();
		hideStatus();
	}

	private void showNotMemberState() {
		showGroupInfo(groupInfo);
		showChkCode();
		showStatus();
	}

	/**
	 * The single redraw used after every task and on restore. Without group info it shows the
	 * progress bar while requesting, or else the error panel. With group info it hides the panel
	 * and progress bar, picks the denied, member or not-member text in that order of precedence,
	 * then applies updateJoinButton and reveals the input panel.
	 */
	private void updateState(boolean requestingJoinGroup) {
		if (groupInfo == null) {
			if (requestingJoinGroup) {
				showJoinState();
			} else {
				showErrorState();
			}
		} else {
           this.hidePanel();
           this.hideProgressBar();
			if (isJoinDenied()) {
				showDeniedState();
			} else if (isMember) {
				showMemberState();
			} else {
				showNotMemberState();
			}
			updateJoinButton(requestingJoinGroup);
			showInputPanel();
		}
	}

	void findViews() {
		panelView = findViewById(R.id.action_panel);
		panelView.findViewById(R.id.action_reload).setOnClickListener(
				clickListener);

		progressBar = (ProgressBar) findViewById(R.id.reloadProgressBar);
		inputView = findViewById(R.id.input_panel);
		chkCodeEdit = (EditText) findViewById(R.id.text_chkcode);
		// The done action on the keyboard is handled by JoinGroupEditorActionListener.
		chkCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		chkCodeEdit.setOnEditorActionListener(new JoinGroupEditorActionListener(this));
		joinButton = (Button) findViewById(R.id.action_button);
		joinButton.setOnClickListener(clickListener);
		groupNameView = (ReEllipsizeTextView) findViewById(R.id.text_gname);
		descView = (TextView) findViewById(R.id.text_desc);
		statusView = (TextView) findViewById(R.id.textStatus);
	}

	/**
	 * Returns true, after drawing the requesting state, when either task is still registered with
	 * the task manager, so onCreate does not start a second fetch. Both keys lead to the same
	 * display.
	 */
	private boolean handleTasksInProgress() {
		if (taskManager != null) {
			if (taskManager.getTask("task_join_group") != null) {
				updateState(true);
				return true;
			}

			if (taskManager.getTask("task_get_groupinfo") != null) {
				updateState(true);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // When this returns true the activity skips all setup, including the content view.
        boolean finishResult = ActivityStackRootHelper.finishIfRequested(this);
		if (!finishResult) {
			getSupportActionBar().setTitle(R.string.request_join_title);
			setContentView(R.layout.quan_join_group);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			readArguments(savedInstanceState);
			findViews();
			taskManager = InteractTaskManager.getInstance(this, this);

			// Without a session the login screen opens and no fetch starts; onActivityResult
			// fetches once a session result comes back.
			if (!QingApp.hasSession()) {
				LoginActivity.startLogin(this);
			} else if (!handleTasksInProgress()) {
				// A fresh start fetches the group; a recreation redraws from the saved fields
				// without a new request.
				if (savedInstanceState == null) {
					fetchGroupInfo();
				} else {
					updateState(false);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Captures what the user typed so readArguments restores it rather than the intent's code.
		chkCode = chkCodeEdit.getText().toString();
		outState.putString(KEY_CHKCODE, chkCode);
		outState.putSerializable(SAVE_GROUPINFO, groupInfo);
		outState.putBoolean(SAVE_IS_MEMEBER, isMember);
		outState.putBoolean(SAVE_HAS_JUST_JOIN_GROUP, hasJustJoined);
	}

	void openQuanZi(GroupInfo groupInfo) {
		Intent i = QuanZiActivity.createIntent(this, groupInfo);
		// NEW_TASK with CLEAR_TOP, then finish, so this screen is not left behind the group
		// screen.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For this request code, a missing intent or a null session result closes the screen; only
		// a returned session leads to fetching the group.
		if (10086 == requestCode) {
			if (data == null) {
				finish();
			} else if (LoginActivity.getSessionResult(requestCode, resultCode,
					data) == null) {
				finish();
			} else {
				fetchGroupInfo();
			}

		}
	}

	final void fetchGroupInfo() {
		updateState(true);
		GroupFetchTask task = new GroupFetchTask(groupId);
		this.taskManager.submit(this, "task_get_groupinfo", task, true);
	}

	final void joinGroup() {
		updateState(true);

		// Trimming is skipped for null or empty codes, which are sent as they are.
		if (!TextUtils.isEmpty(chkCode)) {
			chkCode = chkCode.trim();
		}

		GroupJoinTask task = new GroupJoinTask(groupId, chkCode);
		this.taskManager.submit(this, "task_join_group", task, true);
	}

	/**
	 * Tasks are cancelled only when the activity is really finishing; on recreation they keep
	 * running and handleTasksInProgress finds them again.
	 */
	@Override
	protected void onDestroy() {
		if (isFinishing() && taskManager != null) {
			taskManager.cancelAll();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected boolean shouldInterceptHome() {
		exitToHome();
		return true;
	}


	@Override
	public void onTaskSuccess(String action, BackgroundTask task, Object result) {

	}

	@Override
	public void onTaskFailure(String action, BackgroundTask task,
			Throwable exception, Object result) {
		if ("task_join_group".equals(action)) {
			GroupJoinTask joinTask = (GroupJoinTask) task;
			handleJoinResult(joinTask, exception, (ApiResult) result);
		} else if ("task_get_groupinfo".equals(action)) {
			GroupFetchTask fetchTask = (GroupFetchTask) task;
			handleGetInfoResult(fetchTask, exception, (ApiResult) result);
		}
	}

	/**
	 * Returns true to stop handling: after showing the exception's message, or silently when the
	 * task was cancelled. It returns false only when there is no exception and the task was not
	 * cancelled.
	 */
	private boolean checkError(Throwable exception, BackgroundTask task) {
		// true means stop at this one
		boolean checkFailed = true;
		if (exception != null) {
			this.showCrouton(ErrorMessages.getErrorMessage(exception), 0);

		} else if (!task.isCancelled()) {
			checkFailed = false;
		}
		return checkFailed;
	}

	private void handleGetInfoResult(GroupFetchTask task,
			Throwable exception, ApiResult result) {
		// Even a stopped or failed result falls through to updateState(false); with groupInfo
		// still null that shows the error panel with its reload action.
		boolean isError = checkError(exception, task);
		if (!isError) {
			if (result.isOk()) {
                groupInfo = (GroupInfo) result.data;
                isMember = task.isFound();
			} else {
                // Here "GroupMemberExist" shows a toast and closes the screen, returning before
                // updateState.
                if ("GroupMemberExist".equalsIgnoreCase(result.result)) {
                    UiHelper.showToast(result.msg);
                    finish();
                    return;
                } else {
                    this.showCrouton(result.msg, 0);
                }
			}
		}
		updateState(false);
	}

	private void handleJoinResult(GroupJoinTask task,
			Throwable exception, ApiResult result) {
		boolean isError = checkError(exception, task);
		if (!isError) {
			if (result.isOk()) {
				isMember = true;
				// hasJustJoined becomes the opposite of task.isJoined(); for example, isJoined()
				// false makes the member view use the "joined" wording with the nickname.
				hasJustJoined = !task.isJoined();
				groupInfo = (GroupInfo) result.data;
				EventBus.getDefault().post(new UserQuota());
			} else {
				// A duplicate join is treated like success: the user becomes a member and the
				// quota event is still posted.
				if ("GroupMemberExist"
						.equalsIgnoreCase(result.result)) {
					isMember = true;
					hasJustJoined = true;
					groupInfo = (GroupInfo) result.data;
					EventBus.getDefault().post(new UserQuota());
				} else if ("checodeError"
						.equalsIgnoreCase(result.result)) {
					this.showCrouton(result.msg, 0);
				} else if ("GroupNotExist"
						.equalsIgnoreCase(result.result)) {
					EventBus.getDefault().post(new UserQuota());
					UiHelper.showToast(result.msg);
					finish();
					return;
				} else {
					this.showCrouton(result.msg, 0);
				}
			}
		}
		updateState(false);
	}

	/**
	 * finish() runs first; a new screen opens only when the intent did not come from within the
	 * app, to the main screen with "_group" if a session exists, or to login otherwise.
	 */
	final void exitToHome() {
		finish();
		if (!IntentFlags.isFromWithinApp(getIntent())) {
			if (QingApp.hasSession()) {
				Intent intent = MainActivity.createIntent(this,
						"_group");

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * Any session change closes this screen, since the membership shown belongs to the previous
	 * session.
	 */
	@Override
	protected void onSessionChanged() {
		finish();
	}
}
