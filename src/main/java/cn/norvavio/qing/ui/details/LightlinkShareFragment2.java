/*
 * Shows one file's shared link: the file name, a QR code of the link with any check code appended,
 * six share actions, and buttons to manage the check code or close the link. The LightlinkInfo
 * comes from the arguments, or from saved state after recreation, and is replaced as a whole
 * whenever the check code changes. Button taps open child LightlinkShareDialogs tagged by purpose.
 * Their confirmations arrive in onConfirm, keyed by title resource, which shows a LoadingDialog
 * and submits a background task under one shared tag. Outcomes return through onTaskFailure, which
 * dispatches by tag to a handler that hides the loading dialog, checks the result with
 * handleTaskError, and then updates the check code and QR code or finishes the activity.
 */
package cn.norvavio.qing.ui.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.OfflineFlag;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.OpenFileTask;
import cn.norvavio.qing.ui.reusable.CloseLightLinkTask;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.reusable.ShareMessages;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.widget.ActionCallback;
import cn.norvavio.qing.widget.FileActionbarWidget;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class LightlinkShareFragment2 extends BaseFragment implements
		View.OnClickListener, TaskListener, LightlinkShareDialogListener {

	/**
	 * initialized when the view is created
	 */
	InteractTaskManager taskManager;

	private FileActionbarWidget actionBar;

	private Button primaryButton;
	private Button chkcodeButton;

	/**
	 * The views of the first to sixth action items. They are package-private so each listener
	 * class can disable the item that was tapped.
	 */
	View firstActionView;
	View secondActionView;
	View thirdActionView;
	View fourthActionView;
	View fifthActionView;
	View sixthActionView;
	private ReEllipsizeTextView descriptionView;
	private ImageView qrImageView;

	/**
	 * The current link data. The action listeners read it, and updateChkcode replaces it.
	 */
	LightlinkInfo lightlinkInfo;
	/**
	 * True when the status is "received". It selects the close-dialog text, the id that tasks
	 * target, and the result code used after closing.
	 */
	private boolean isReceived;

	/**
	 * onResume clears this flag again. onDestroy cancels all tasks only while it is false.
	 */
	private boolean saved = false; // set once the instance state has been saved
	/**
	 * Ensures the QR code is generated only on the first onResume() call.
	 */
	private boolean dataLoaded = false;

	/**
	 * Each listener is created with the fragment and attached to its action item by
	 * createActionItem in bindViews.
	 */
	private final ActionCallback firstActionListener = new FirstActionListener(
			this);

	private final ActionCallback secondActionListener = new SecondActionListener(
			this);

	private final ActionCallback thirdActionListener = new ThirdActionListener(
			this);

	private final ActionCallback fourthActionListener = new FourthActionListener(
			this);

	private final ActionCallback fifthActionListener = new FifthActionListener(
			this);

	private final ActionCallback sixthActionListener = new SixthActionListener(
			this);

	/**
	 * Runs on the UI thread through ShowQrRunnable. The previous drawable goes to
	 * UiHelper.recycleDrawable before the new bitmap replaces it. The bitmap is null when QR
	 * encoding threw.
	 */
	void showQrCode(Bitmap bitmap) {
		UiHelper.recycleDrawable(qrImageView.getDrawable());
		qrImageView.setImageBitmap(bitmap);

		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shared_link_qr_code_fadein);
		qrImageView.startAnimation(animation);
	}

	/**
	 * Shows the bitmap on the UI thread, or recycles it when the fragment is
	 * detached
	 */
	void postQrCode(Bitmap bitmap) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new ShowQrRunnable(this, bitmap));
		} else {
			UiHelper.recycleBitmap(bitmap);
		}
	}

	/**
	 * Blocks repeated taps for 1000 ms. ReenableViewRunnable holds the view weakly, so a view that
	 * has been discarded is not touched.
	 */
	void disableTemporarily(final View view) {
		view.setEnabled(false);
		view.postDelayed(new ReenableViewRunnable(view), 1000);
	}

	/**
	 * Inflates one action item, sets its icon and label, and registers it with the action bar
	 * under the label text. The view is returned so the item's listener can disable it later.
	 */
	private View createActionItem(int titleId, int icon,
			ActionCallback listener) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_working_group_more_action_item, null);

		ImageView image = (ImageView) view
				.findViewById(R.id.fragment_working_group_more_action_item_icon);
		image.setBackgroundResource(icon);

		String text = getResources().getString(titleId);
		TextView textView = (TextView) view
				.findViewById(R.id.fragment_working_group_more_action_item_text);
		textView.setText(text);

		actionBar.addAction(text, view, listener);
		return view;
	}

	/**
	 * Encoding runs on a new thread. QrGenerateRunnable hands the bitmap to postQrCode, which
	 * moves it to the UI thread. The side length is the shared_link_qr_code_size dimension in
	 * pixels.
	 */
	private void generateQrCode(String link) {
		int size = getResources().getDimensionPixelSize(
				R.dimen.shared_link_qr_code_size);
		new Thread(new QrGenerateRunnable(this, link, size)).start();
	}

	/**
	 * Needs lightlinkInfo to be set before it is called.
	 */
	private void bindViews(View container) {
		qrImageView = (ImageView) container
				.findViewById(R.id.shared_link_qrcode);

		descriptionView = (ReEllipsizeTextView) container
				.findViewById(R.id.shared_link_description);

		chkcodeButton = (Button) container.findViewById(R.id.shared_link_chkcode);
		primaryButton = (Button) container.findViewById(R.id.shared_link_close);

		// For a received link, the check-code button and the sender's close button are hidden.
		// primaryButton then points to the receiver's close button, so the listener set below
		// lands on whichever close button is visible.
		if ("received".equals(lightlinkInfo.status)) {
			// received file
			chkcodeButton.setVisibility(View.GONE);
			primaryButton.setVisibility(View.GONE);
			primaryButton = (Button) container
					.findViewById(R.id.shared_link_close_receiver);
			primaryButton.setVisibility(View.VISIBLE);
		}else{
			chkcodeButton.setOnClickListener(this);
			// With a check code the label changes to the manage text. Without one the layout's own
			// text stays.
			if (!TextUtils.isEmpty(lightlinkInfo.chkcode)) {
				chkcodeButton.setText(R.string.manage_chk_code);
			}
		}
		primaryButton.setOnClickListener(this);

		actionBar = (FileActionbarWidget) container
				.findViewById(R.id.fragment_working_group_no_used_file_actionbar);

		firstActionView = createActionItem(
				R.string.contacts_share_dialog_item_1,
				R.drawable.action_bar_share_via_link, firstActionListener);

		secondActionView = createActionItem(
				R.string.contacts_share_dialog_item_2,
				R.drawable.action_bar_share_via_message, secondActionListener);

		thirdActionView = createActionItem(
				R.string.contacts_share_dialog_item_3,
				R.drawable.action_bar_share_via_more, thirdActionListener);

		fourthActionView = createActionItem(
				R.string.contacts_share_dialog_item_4,
				R.drawable.action_bar_share_via_clipboard, fourthActionListener);

		fifthActionView = createActionItem(
				R.string.contacts_share_dialog_item_5,
				R.drawable.action_bar_share_via_im, fifthActionListener);
		
		sixthActionView = createActionItem(
				R.string.contacts_share_dialog_item_6,
				R.drawable.action_bar_share_notify_result, sixthActionListener);

		descriptionView.setText(lightlinkInfo.fileName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume after a state save means the fragment is still in use, so a later destroy may
		// cancel tasks again.
		saved = false;

		if (!dataLoaded) {
			// first time showing ui
			loadQrCode();
			dataLoaded = true;
		}
	}

	/**
	 * When show is false, the dialog found under the tag is dismissed if it exists, and the other
	 * arguments are ignored. A messageId of zero or less passes a null message, so the title from
	 * titleId, or the check-code line, is kept.
	 */
	private void showChkcodeDialog(boolean show, String tag, int titleId,
			int messageId, boolean posivite,
                                   boolean negative, boolean isItems, String chkcode) {
		if (!show) {
			// hide dialog
			Fragment fragment = getChildFragmentManager().findFragmentByTag(
					tag);
			if (fragment != null) {
				((LightlinkShareDialog) fragment).dismiss();
			}
			return;
		}

		LightlinkShareDialog.newInstance(titleId,
                messageId > 0 ? getString(messageId) : null, posivite, negative,
                isItems, chkcode).show(
				getChildFragmentManager(), tag);
	}

	private void showChkcodeDialogDefault(boolean show, String tag,
			int titleId, int messageId, boolean posivite,
			boolean negative, boolean isItems) {
		showChkcodeDialog(show, tag, titleId, messageId, posivite, negative,
				isItems, null);
	}

	/**
	 * A list dialog with no buttons. Its title is the current check code, and its reset and close
	 * items come back through onResetChkcode and onCloseChkcode.
	 */
	private void manageChkcodeDialog(boolean show) {
		showChkcodeDialog(show, "dlg_manage_chkcode",
                R.string.manage_chk_code, -1, false, false, true,
				lightlinkInfo.chkcode);
	}

	/**
	 * This dialog and the two that follow show both buttons. Confirming returns their titleId to
	 * onConfirm, which chooses the task to run.
	 */
	private void resetChkcodeDialog(boolean show) {
		showChkcodeDialogDefault(show,
                "dlg_reset_chkcode",
                R.string.reset_chk_code,
                R.string.lightlink_settings_reset_chk_code_message, true, true,
				false);
	}

	private void openChkcodeDialog(boolean show) {
		showChkcodeDialogDefault(show,
                "dlg_open_chkcode",
                R.string.open_chk_code,
                R.string.lightlink_settings_open_chk_code_message, true, true,
				false);
	}

	private void closeChkcodeDialog(boolean show) {
		showChkcodeDialogDefault(show,
                "dlg_close_chkcode",
                R.string.close_chk_code,
                R.string.lightlink_settings_close_chk_code_message, true, true,
				false);
	}

	private void closeLightlinkDialog(boolean show) {
		// Both cases use the same tag. Only the title and message differ, and onConfirm sends both
		// titles to closeLightlink.
		if (isReceived == false) {
			showChkcodeDialogDefault(show,
					"dlg_close_lightlink",
					R.string.lightlink_close_activated,
					R.string.lightlink_close_activated_message, true, true,
					false);
		} else {
			showChkcodeDialogDefault(show,
					"dlg_close_lightlink",
					R.string.lightlink_close_accepted,
					R.string.lightlink_close_accepted_message, true, true,
					false);
		}
	}

	/**
	 * With show true, a LoadingDialog already present under the tag is reused, for example after
	 * recreation; otherwise a new one is created. The cancel listener is set on every call, so
	 * cancelling the dialog cancels the task with the same tag.
	 */
	private void showTaskDialog(boolean show, String tag, String message) {
		if (!show) {
			// hide dialog
			LoadingDialog dialog = (LoadingDialog) getChildFragmentManager().findFragmentByTag(tag);
			if (dialog != null) {
				dialog.dismiss();
			}
			return;
		}

		LoadingDialog dialog = (LoadingDialog) getChildFragmentManager().findFragmentByTag(tag);
		if (dialog == null) {
			dialog = LoadingDialog.newInstance(message);
		}
		dialog.setOnCancelListener(new TaskCancelListener(this, tag));
		dialog.show(getChildFragmentManager(), tag);
	}

	/**
	 * Each loading dialog uses the same tag as the task it tracks. reattachTask and
	 * TaskCancelListener rely on this.
	 */
	private void resetChkcodeTask(boolean show) {
		showTaskDialog(show, "task_reset_chkcode",
				getString(R.string.home_tab_recent_resetting_chkcode));
	}

	private void openChkcodeTask(boolean show) {
		showTaskDialog(show, "task_open_chkcode",
				getString(R.string.home_tab_recent_opening_chkcode));
	}

	private void closeChkcodeTask(boolean show) {
		showTaskDialog(show, "task_close_chkcode",
				getString(R.string.home_tab_recent_closing_chkcode));
	}

	private void closeLightlinkTask(boolean show) {
		showTaskDialog(show, "task_close_lightlink",
				getString(R.string.lightlink_closing));
	}

	/**
	 * connect to the dialog and task again
	 */
	private void reattachTask(String tag) {
		LoadingDialog dialog = (LoadingDialog) getChildFragmentManager().findFragmentByTag(tag);
		if (dialog != null) {
			if (taskManager.getTask(tag) != null) {
				dialog.setOnCancelListener(new TaskCancelListener(this, tag));
			} else {
				dialog.dismiss();
			}
		}
	}

	/**
	 * reconnect the loading dialogs to their running tasks, or dismiss them
	 */
	private void reattachTaskDialogs() {
		reattachTask("task_reset_chkcode");
		reattachTask("task_open_chkcode");
		reattachTask("task_close_chkcode");
		reattachTask("task_close_lightlink");
	}

	/**
	 * A destroy that follows a state save leaves the tasks running, and any other destroy cancels
	 * them all. taskManager is null if no view was ever created.
	 */
	private void cancelTasksUnlessSaved() {
		if (!saved) {
			if (taskManager != null) {
				taskManager.cancelAll();
			}
		}
	}

	/**
	 * Replaces lightlinkInfo with a copy in which every listed field is carried over and only
	 * chkcode changes. A null or empty code is stored as "".
	 */
	private void updateChkcode(String chkcode) {
		if (TextUtils.isEmpty(chkcode)) {
			chkcode = "";
		}
		// update chkcode
		lightlinkInfo = new LightlinkInfo(lightlinkInfo.id,
				lightlinkInfo.url, lightlinkInfo.creatorId,
				lightlinkInfo.creatorName, lightlinkInfo.createTime,
				lightlinkInfo.expireTime, lightlinkInfo.permission,
				lightlinkInfo.ranges, lightlinkInfo.clicks,
				lightlinkInfo.fileName, lightlinkInfo.fileId,
				chkcode, lightlinkInfo.groupId,
				lightlinkInfo.status, lightlinkInfo.fileSize,
				lightlinkInfo.fileType, lightlinkInfo.fileVersion,
				lightlinkInfo.modifyTime, lightlinkInfo.userId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before the early return below and before reattachTaskDialogs, which reads taskManager.
		taskManager = InteractTaskManager.getInstance(this, this);

		View view = inflater.inflate(R.layout.fragment_lightlink_share2,
				container, false);

		Bundle bundle = getArguments();
		if (bundle == null)
			throw new IllegalArgumentException("arguments should be set");
		// The arguments are checked first, so missing arguments fail at once even when saved state
		// will replace the info.
		lightlinkInfo = (LightlinkInfo) bundle
				.getSerializable("key_lightlink_info");
		if (lightlinkInfo == null) {
			throw new IllegalArgumentException("LightlinkInfo should be set");
		}

		/*
		 * restore the state
		 */
		if (savedInstanceState != null) {
			// The saved info takes precedence over the arguments, because updateChkcode may have
			// changed the check code before the save.
			lightlinkInfo = (LightlinkInfo) savedInstanceState
					.getSerializable("key_lightlink_info");
			// When the restored state has no link info, the view is returned without binding views
			// or reattaching dialogs. The activity finishes with code 120 unless a close task is
			// still pending.
			if (lightlinkInfo == null) {
				// nothing to restore
				if (taskManager
						.getTask("task_close_lightlink") == null) {
					// close the activity
					LightlinkShareActivity activity = (LightlinkShareActivity) getActivity();
					activity.finishWithMessage(
							120,
							getString(R.string.lightlink_invalid));
				}
				return view;
			}
		}
		isReceived = "received".equals(lightlinkInfo.status);

		bindViews(view);
		// Runs after bindViews, so restored loading dialogs are matched against the tasks in
		// taskManager.
		reattachTaskDialogs();

		return view;
	}

	@Override
	public void onDestroy() {
		cancelTasksUnlessSaved();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current info, including any changed check code, for onCreateView to restore.
		outState.putSerializable("key_lightlink_info",
				lightlinkInfo);
		// Set after saving so that the following onDestroy() keeps the tasks running.
		saved = true;
	}

	@Override
	public void onClick(View view) {
		// Both close buttons open the same dialog. bindViews decides which of them is visible.
		int id = view.getId();
		switch (id) {
		case R.id.shared_link_close:
		case R.id.shared_link_close_receiver:
			closeLightlinkDialog(true);
			break;

		case R.id.shared_link_chkcode:
			// chkcode
			showChkcodeOptions();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfirm(int id) {
		// Dispatches on the title resource id the dialog was built with.
		switch (id) {
		case R.string.lightlink_close_accepted:// receive
		case R.string.lightlink_close_activated:// sent
			closeLightlink();
			break;

		case R.string.reset_chk_code:
			resetChkcode();
			break;

		case R.string.open_chk_code:
			openChkcode();
			break;

		case R.string.close_chk_code:
			closeChkcode();
			break;

		default:
			break;
		}
	}

	/**
	 * A choice in the manage list does not act directly. Each choice opens its own confirm dialog,
	 * whose confirmation reaches onConfirm.
	 */
	@Override
	public void onResetChkcode() {
		resetChkcodeDialog(true);
	}

	@Override
	public void onCloseChkcode() {
		closeChkcodeDialog(true);
	}

	/**
	 * With no check code the only option is to open one. Otherwise the manage list offers reset
	 * and close.
	 */
	private void showChkcodeOptions() {
		if (TextUtils.isEmpty(lightlinkInfo.chkcode)) {
			openChkcodeDialog(true);
		} else {
			manageChkcodeDialog(true);
		}
	}

	/**
	 * Shows the loading dialog first, then submits the task under the same tag, so cancelling the
	 * dialog cancels the task.
	 */
	private void closeLightlink() {
		closeLightlinkTask(true);
		CloseLightLinkTask closeLightLinkTask = new CloseLightLinkTask(
				lightlinkInfo.sid, lightlinkInfo.fileId,
                isReceived);
		taskManager.submit(getActivity(),
                "task_close_lightlink", closeLightLinkTask,
				true);
	}

	private void openChkcode() {
		// The button stays disabled until the result handler enables it again, which blocks a
		// second request while one is running.
		chkcodeButton.setEnabled(false);

		openChkcodeTask(true);
		// Received links target fileId and sent links target the link's sid. The third argument is
		// false for open and reset, and true only for close.
		OpenFileTask openChkcodeTask = new OpenFileTask(
				isReceived ? lightlinkInfo.fileId
						: lightlinkInfo.sid, isReceived,
				false);
		taskManager.submit(getActivity(),
                "task_open_chkcode", openChkcodeTask,
				true);
	}

	private void resetChkcode() {
		chkcodeButton.setEnabled(false);

		// reset chkcode
		resetChkcodeTask(true);
		OpenFileTask resetChkcodeTask = new OpenFileTask(
				isReceived ? lightlinkInfo.fileId
						: lightlinkInfo.sid, isReceived,
				false);
		taskManager.submit(getActivity(),
                "task_reset_chkcode", resetChkcodeTask,
				true);
	}

	/**
	 * The same as openChkcode, except that the third task argument is true.
	 */
	private void closeChkcode() {
		chkcodeButton.setEnabled(false);

		// close chkcode
		closeChkcodeTask(true);
		OpenFileTask closeChkcodeTask = new OpenFileTask(
				isReceived ? lightlinkInfo.fileId
						: lightlinkInfo.sid, isReceived,
				true);
		taskManager.submit(getActivity(),
                "task_close_chkcode", closeChkcodeTask,
				true);
	}

	@Override
	public void onTaskSuccess(String tag, BackgroundTask task, Object result) {
	}

	/**
	 * Sends each tag to its result handler and casts the task and data to the types used when that
	 * tag was submitted. An unknown tag is ignored.
	 */
	@Override
	public void onTaskFailure(String tag, BackgroundTask task, Throwable error,
			Object data) {
		if ("task_reset_chkcode".equals(tag)) {
			onResetChkcodeResult((OpenFileTask) task, error,
					(ApiResult) data);
		} else if ("task_open_chkcode".equals(tag)) {
			onOpenChkcodeResult((OpenFileTask) task, error,
					(ApiResult) data);
		} else if ("task_close_chkcode".equals(tag)) {
			onCloseChkcodeResult((OpenFileTask) task, error,
					(ApiResult) data);
		} else if ("task_close_lightlink".equals(tag)) {
			onCloseLightlinkResult((CloseLightLinkTask) task, error,
					(ApiResult) data);
		}
	}

	/**
	 * Hides the loading dialog. On success it stores result.data as the new check code, changes
	 * the button label and rebuilds the QR code. The button is enabled again whatever the outcome.
	 */
	private void onOpenChkcodeResult(OpenFileTask task, Throwable error,
			ApiResult result) {
		openChkcodeTask(false);

		boolean success = handleTaskError(task, error, result, false);

		if (success) {
			// Success here means the result was non-null and ok, because nullable is false and no
			// pass codes are given.
			String chkcode = (String) result.data;
			updateChkcode(chkcode);
			chkcodeButton.setText(R.string.manage_chk_code);

			// refresh qr code
			loadQrCode();
		}

		chkcodeButton.setEnabled(true);
	}

	private void onResetChkcodeResult(OpenFileTask task, Throwable error,
			ApiResult result) {
		resetChkcodeTask(false);

		boolean success = handleTaskError(task, error, result, false);

		if (success) {
			String chkcode = (String) result.data;
			updateChkcode(chkcode);
			loadQrCode();
		}

		chkcodeButton.setEnabled(true);
	}

	private void onCloseChkcodeResult(OpenFileTask task, Throwable error,
			ApiResult result) {
		closeChkcodeTask(false);

		boolean success = handleTaskError(task, error, result, false);
		if (success) {
			// Closing stores "" as the check code and sets the button back to the share label.
			chkcodeButton.setText(R.string.can_be_shared_link_str);
			updateChkcode("");
			loadQrCode();
		}

		chkcodeButton.setEnabled(true);
	}

	/**
	 * On success the activity finishes with a code and a message, and OfflineFlag(isReceived) is
	 * posted on the event bus. On failure the screen stays as it is.
	 */
	private void onCloseLightlinkResult(CloseLightLinkTask task,
			Throwable error, ApiResult result) {
		closeLightlinkTask(false);

		boolean success = handleTaskError(task, error, result, false);
		if (success) {
			if (isReceived) {
				LightlinkShareActivity activity = (LightlinkShareActivity) getActivity();
				if (activity != null) {
					activity.finishWithMessage(
							104,
							getString(R.string.close_receiver_result));
				}
			} else {
				LightlinkShareActivity activity = (LightlinkShareActivity) getActivity();
				if (activity != null) {
					// Sender side: code 104 when key_is_lightlink is true and key_intent_from is
					// not 5, otherwise 118. For example, opened with key_intent_from 5 it finishes
					// with 118. A missing key reads as false or 0.
					if (getArguments().getBoolean(
							"key_is_lightlink")
							&& getArguments().getInt("key_intent_from") != 5) {
						activity.finishWithMessage(
								104,
								getString(R.string.sender_closed_lightlink_result));
					} else {
						activity.finishWithMessage(
								118,
								getString(R.string.sender_closed_lightlink_result));
					}
				}
			}
			// Posted even when no activity was found to finish.
			EventBus.getDefault().post(new OfflineFlag(isReceived));
		}
	}

	/**
	 * The QR content is the link URL with the current check code added by
	 * ShareMessages.appendChkCode, so every change to the check code rebuilds it.
	 */
	private void loadQrCode() {
		generateQrCode(ShareMessages.appendChkCode(
				lightlinkInfo.url,
				lightlinkInfo.chkcode));
	}

	/**
	 * Returns true when the result is ok, when its code equals one of canPassResults ignoring
	 * case, or when nullable is set and the code is not a special one. Not-found and membership
	 * codes finish with 104 and the server message. PermissionDenied and
	 * lightlinkChkcodeUpdated open InputChkcodeActivity with request 10104. A null activity falls
	 * through to showing msg. A cancelled task with no result fails silently.
	 */
	private boolean handleTaskError(BackgroundTask task, Throwable error,
			ApiResult result, boolean nullable, String... canPassResults) {
		// A thrown error takes precedence over any result. It shows a message and then falls
		// through to return false at the end.
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error),
					0);
		} else if (result != null) {
			if (result.isOk()) {
				return true;
			}

			String code = result.result;
			// Matching ignores case. For example, a pass code "x" accepts a result code "X".
			for (String c : canPassResults) {
				if (c.equalsIgnoreCase(code)) {
					return true;
				}
			}
			String msg = result.msg;

			if ("GroupNotExist"
					.equalsIgnoreCase(code)
					|| "fileNotExists"
							.equalsIgnoreCase(code)
					|| "lightLinkNotExist"
							.equalsIgnoreCase(code)
					|| "CardNotExists"
							.equalsIgnoreCase(code)
					|| "cardNotFound"
							.equalsIgnoreCase(code)
					|| "notLightlinkMember"
							.equalsIgnoreCase(code)
					|| "NotGroupMember"
							.equalsIgnoreCase(code)) {
				// finish
				LightlinkShareActivity activity = (LightlinkShareActivity) getActivity();
				if (activity != null) {
					activity.finishWithMessage(
							104,
							msg);
					return false;
				}
			} else if ("PermissionDenied"
					.equalsIgnoreCase(code)
					|| "lightlinkChkcodeUpdated"
							.equalsIgnoreCase(code)) {
				// get the chkcode again
				LightlinkShareActivity activity = (LightlinkShareActivity) getActivity();
				if (activity != null) {
					Intent intent = InputChkcodeActivity
							.buildIntentWithFileId(
									activity,
									lightlinkInfo.sid,
									lightlinkInfo.fileId,
									lightlinkInfo.fileName, true);
					activity.startActivityForResult(intent,
							10104);
					return false;
				}
			} else {
				if (nullable) {
					return true;
				}
			}

			showCrouton(msg, 0);
			return false;
		} else if (!task.isCancelled()) {
			showCrouton(R.string.shared_link_loading_failed, 0);
			return false;
		}
		return false;
	}

}
