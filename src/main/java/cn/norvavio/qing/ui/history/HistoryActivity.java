/*
 * Shows the saved versions of one file and lets the user download any of them into a chosen
 * folder. Loading runs as named tasks through InteractTaskManager, and the history load and the
 * lightlink check are both handled in onTaskFailure, which dispatches on the task name. A
 * PermissionDenied answer with a sid leads to a lightlink check, and possibly a check-code screen,
 * before the list is loaded again. A download goes from chooseDownloadPath to the folder dialog,
 * then onFileSelected, then downloadFile; preVersion and savedName carry the chosen version across
 * that dialog and are kept in the saved state.
 */
package cn.norvavio.qing.ui.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.journal.StorageUtils;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.details.InputChkcodeActivity;
import cn.norvavio.qing.ui.reusable.CheckLightlinkRequest;
import cn.norvavio.qing.ui.reusable.HistoryRequest;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.download.DownloadManager;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;
import cn.norvavio.qing.ui.upload.FileSelectedListener;
import cn.norvavio.qing.ui.upload.UploadDirectoryDialog;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, TaskListener, DownloadPathListener,
		FileSelectedListener {
	// 选择下载目录前保存的历史版本及文件名
	private DownloadTask preVersion;
	private String savedName;

	/**
	 * Task names also act as keys in taskManager, so onCreate can tell after recreation whether a
	 * history load is still tracked.
	 */
	private static final String TASK_GET_HISTORY = "task_get_historys";
	private static final String TASK_CHECK_LIGHTLINK = "task_check_lightlink";

	/**
	 * Bundle keys for preVersion and savedName, which must survive recreation while the folder
	 * dialog is open.
	 */
	private static final String SAVEKEY_PREVERSION = "savekey_preversion";
	private static final String SAVEKEY_NAME = "savekey_name";

	// bundle参数
	private static final String KEY_FILE_ID = "key_fileid";
	private static final String KEY_FILE_NAME = "key_fname";
	private static final String KEY_SID = "key_sid";

	/**
	 * onCreate finishes at once with result code 120 when fileId or fileName is empty; sid may be
	 * absent and only matters for the lightlink check.
	 */
	public static Intent createIntent(Context ctx, String sid, String fileId, String fileName) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_FILE_ID, fileId);
		bundle.putString(KEY_FILE_NAME, fileName);
		bundle.putString(KEY_SID, sid);
		Intent intent = new Intent(ctx, HistoryActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private InteractTaskManager taskManager;
	private ProgressBar progressBar;
	private View emptyView;
	private ListView historyList;

	private String fileId;
	private String fileName;
	private String sid;

	// 显示历史列表
	private void showHistoryList() {
		// Each show/hide helper checks the current visibility first and only calls setVisibility
		// when it differs.
		if (historyList.getVisibility() != View.VISIBLE)
			historyList.setVisibility(View.VISIBLE);
		hideEmptyView();
		hideProgress();
	}

	/**
	 * Hides the empty view but leaves the list's visibility unchanged.
	 */
	private void showProgress() {
		hideEmptyView();
		if (progressBar.getVisibility() != View.VISIBLE)
			progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		if (progressBar.getVisibility() != View.GONE)
			progressBar.setVisibility(View.GONE);
	}

	private void showEmptyView() {
		hideProgress();
		if (emptyView.getVisibility() != View.VISIBLE)
			emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		if (View.GONE != emptyView.getVisibility()) {
			emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initList and the findViewById calls below, which all look
		// up views in it.
		setContentView(R.layout.history_layout);

		// 使用自定义的ActionBar视图
		getSupportActionBar().setDisplayOptions(16);
		// The title and home parts of the bar are switched off so only the inflated custom view,
		// with its cancel button and title, is shown.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View mActionBarCustomView = getLayoutInflater().inflate(R.layout.main_actionbar_with_cancel, null);
		getSupportActionBar().setCustomView(mActionBarCustomView, new android.support.v7.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View cancelView = mActionBarCustomView.findViewById(R.id.cancel_button);
		// The cancel button goes to onClick, which finishes with result code 116.
		cancelView.setOnClickListener(this);
		ReEllipsizeTextView title = (ReEllipsizeTextView) mActionBarCustomView.findViewById(R.id.text_title);
		title.setText(R.string.history);
		

		initList();

		// get extras
		Bundle bundle = getIntent().getExtras();
		fileId = bundle.getString(KEY_FILE_ID);
		fileName = bundle.getString(KEY_FILE_NAME);
		// Without both values the activity returns result code 120 with a parameter error message
		// and skips the rest of setup, so no request is sent.
		if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileName)) {
			finishWithResult(120, getString(R.string.parameter_exception));
			return;
		}
		sid = bundle.getString(KEY_SID);

		// Restores the version and name chosen before recreation, so a folder picked in the
		// restored dialog still reaches downloadFile with them.
		if (savedInstanceState != null) {
			preVersion = (DownloadTask) savedInstanceState.getSerializable(SAVEKEY_PREVERSION);
			savedName = savedInstanceState.getString(SAVEKEY_NAME);
		}

		// taskManager, progressBar and emptyView must be set before loadHistory or showProgress
		// below, which use them.
		taskManager = InteractTaskManager.getInstance(this, this);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.empty_view);
		Button button = (Button) findViewById(R.id.retry_button);
		button.setOnClickListener(this);

		// A fresh start always loads. After recreation the load is resubmitted only when
		// taskManager no longer holds the named task; otherwise the tracked task is left to report
		// back and only the spinner is shown.
		if (savedInstanceState == null || taskManager.getTask(TASK_GET_HISTORY) == null) {
			loadHistory();
		} else {
			showProgress();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SAVEKEY_PREVERSION, preVersion);
		outState.putString(SAVEKEY_NAME, savedName);
	}

	private void initList() {
		historyList = (ListView) findViewById(R.id.history_list);
		historyList.setItemsCanFocus(true);
	}

	@Override
	public void finish() {
		super.finish();
		// Sets the closing transition, R.anim.hold for the activity returning and R.anim.slidedown
		// for this one; it has to follow finish directly to take effect.
		this.overridePendingTransition(R.anim.hold, R.anim.slidedown);
	}

	private void loadHistory() {
		// 加载历史
		showProgress();
		// Each call builds a new request, submitted under TASK_GET_HISTORY; its outcome is handled
		// in onTaskFailure.
		HistoryRequest request = new HistoryRequest(fileId);
		taskManager.submit(this, TASK_GET_HISTORY, request, false);
	}

	/**
	 * Left empty; both tasks are handled in onTaskFailure.
	 */
	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task, Throwable error, Object result) {
		// The casts rely on the names: this class submits only a HistoryRequest under
		// TASK_GET_HISTORY and only a CheckLightlinkRequest under TASK_CHECK_LIGHTLINK.
		if (TASK_GET_HISTORY.equals(taskName)) {
			onHistoryLoaded((HistoryRequest) task, error, (ApiResult) result);
		} else if (TASK_CHECK_LIGHTLINK.equals(taskName)) {
			onLightlinkChecked((CheckLightlinkRequest) task, error, (ApiResult) result);
		}
	}
	// 选择下载路径
	@Override
	public void chooseDownloadPath(DownloadTask versionItem, String name) {
		// Without external storage only a message appears and the previous selection is kept;
		// otherwise the folder dialog opens and the version and name are stored for
		// onFileSelected.
		if (!StorageUtils.isExternalStorageMounted()) {
			showCrouton(R.string.no_external_storage, 0);
		}else{
			new UploadDirectoryDialog().show(getSupportFragmentManager(), "downloadPathDialog");
			this.savedName = name;
			this.preVersion = versionItem;
		}
	}
	//下载文件
	public void downloadFile(DownloadTask fItem, String name, String path) {
		// Storage and network are checked again at download time, after the folder has been
		// picked.
		if(!StorageUtils.isExternalStorageMounted()) {
			showCrouton(R.string.no_external_storage, 0);
		} else if(!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
			showCrouton(getString(R.string.transfer_not_available), 0);
		} else {
			DownloadManager downloadList = TransferTaskManager.getInstance().getDownloadList();
			// The key combines the version and target directory. The same version sent to two
			// directories gives two tasks, and a repeat to the same directory is detected.
			String taskKey = CloudDownloadTask.buildTaskKey(fItem, path);
			// An active task with this key is not duplicated: the download status notice is
			// refreshed and a message names the file.
			if(downloadList.containsActiveTask(taskKey)) {
				TransmissionNotifier.cancelDownloadNotice(getApplicationContext());
				TransmissionNotifier.showDownloadStatus(getApplicationContext());
				showCrouton(getString(R.string.file_download_in_progress, new Object[] {this.fileName}), 2);
			} else {
				// A task with the same key that is not active is reused only if it is a
				// CloudDownloadTask; otherwise a new one is created and added to the list.
				DownloadTask2 taskObj = downloadList.findTask(taskKey);
				if(taskObj != null && taskObj instanceof CloudDownloadTask) {
					taskObj.savePath = name;
				} else {
					taskObj = new CloudDownloadTask(fItem, name, path);
					downloadList.addTask(taskObj);
				}

				// Reused or new, the task is set to the waiting state before it is enqueued, and
				// the toast shows the target folder path.
				taskObj.state = RequestState.RequestState_wait;
				UiHelper.showToast(this.getString(R.string.detail_downloading, new Object[]{path}), 3500);
				TransmissionNotifier.cancelDownloadNotice(this.getApplicationContext());
				TransmissionNotifier.showDownloadStatus(this.getApplicationContext());
				TransferTaskManager.getInstance().enqueue((RequestTask) taskObj);
			}
		}
	}



	private void showHistory(ArrayList data) {
		// A new adapter is built on every load, with this activity as both its Context and its
		// DownloadPathListener.
		HistoryAdapter adapter = new HistoryAdapter(this, this, data, fileName);
		historyList.setAdapter(adapter);
	}

	@Override
	public void onFileSelected(String path) {
		// Relies on chooseDownloadPath having stored preVersion and savedName, restored in
		// onCreate if the activity was recreated in between.
		downloadFile(preVersion, savedName, path);
	}

	private void onHistoryLoaded(HistoryRequest task, Throwable error, ApiResult result) {
		// Outcomes: an error shows its message, then the empty view; an ok result shows the list
		// from result.data; PermissionDenied with a sid starts the lightlink check; any other
		// failure finishes with result code 120 and the server message; a null result shows a
		// network error unless the task was cancelled, then the empty view.
		boolean needShowEmptyView = true;
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		} else if (result != null) {
			if (result.isOk()) {
				// 数据
				showHistoryList();
				showHistory((ArrayList) result.data);
				needShowEmptyView = false;
				return;
			} else {
				// The compare ignores case, so "permissiondenied" also matches; with an empty sid
				// the code falls through to finishing with code 120.
				if ("PermissionDenied".equalsIgnoreCase(result.result) && !TextUtils.isEmpty(sid)) {
					// 检查Lightlink
					checkLightlink();
					needShowEmptyView = false;
					return;
				} else {
					finishWithResult(120, result.msg);
					return;
				}
			}
		} else {
			if (!task.isCancelled())
				showCrouton(R.string.error_network_connection, 0);
		}
		if (needShowEmptyView)
			showEmptyView();
	}
	// 检验权限
	private void onLightlinkChecked(CheckLightlinkRequest task, Throwable error, ApiResult result) {
		// Same shape as onHistoryLoaded: an ok check reloads the history, an updated check code
		// opens InputChkcodeActivity with request code 10104, other failures finish with code 120,
		// and an error or a null result ends at the empty view.
		if (error != null) {
			showCrouton(ErrorMessages.getErrorMessage(error), 0);
		} else if (result != null) {
			if (result.isOk()) {
				loadHistory();
				return;
			} else {
				if ("lightlinkChkcodeUpdated".equalsIgnoreCase(result.result)) {
					startActivityForResult(
							InputChkcodeActivity.buildIntentWithFileId(this, sid, fileId, fileName, true),
							10104);
					return;
				} else {
					finishWithResult(120, result.msg);
					return;
				}
			}
		} else {
			if (!task.isCancelled())
				showCrouton(R.string.error_network_connection, 0);
		}
		showEmptyView();
	}

	/**
	 * Shows the spinner and submits the check under TASK_CHECK_LIGHTLINK; its answer is handled in
	 * onLightlinkChecked.
	 */
	private void checkLightlink() {
		// 检查Lightlink
		showProgress();
		CheckLightlinkRequest request = new CheckLightlinkRequest(sid, null);
		taskManager.submit(this, TASK_CHECK_LIGHTLINK, request, false);
	}

	/**
	 * Each exit path in this class ends here: the message, which may be null, goes under the extra
	 * key "msg" with the given result code before finishing.
	 */
	public void finishWithResult(int resultCode, String msg) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		data.putExtras(bundle);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retry_button:
				loadHistory();
				break;
			case R.id.cancel_button:
				finishWithResult(116,null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it finishes through finishWithResult with code 116 and no
		// message, like the cancel button.
		finishWithResult(116, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the check-code screen's result is handled: if it returns lightlink info the history
		// is loaded again; otherwise this screen closes, forwarding that screen's result code and
		// message.
		if (10104 == requestCode) {
			if (InputChkcodeActivity.getLightlinkInfo(data) != null) {
				loadHistory();
			} else {
				finishWithResult(resultCode, InputChkcodeActivity.getMessage(data));
			}
		}
	}
}
