/*
 * Screen for picking local files to upload into a cloud folder. The static fields written by
 * createIntent choose the source: "office_doc" loads through a cursor task, and any other tag
 * lists the local directory on top of pathStack, with "my_doc" starting at the documents
 * directory. Both file loaders use loader id 1 and report to onDirectFilesLoaded or
 * onCursorFilesLoaded. Those methods build a SelectableFileAdapter whose check events keep the
 * upload button count current. Upload queues one UploadTask per selected regular file under
 * parentId, which comes from the intent extras or from onParentStackChanged, then leaves the
 * screen.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.upload.UploadQueue;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * 云文件列表发起文件上传时，允许用户选择文件路径，同时支持新建、选择云文件夹，支持文件的多选
 * 
 */
public class UploadActivity extends BaseActivity implements View.OnClickListener,
		TaskListener, FileLoadListener, ItemCheckCallback,
		NavigationListener {

	/**
	 * Static, so the value createIntent writes is shared by every instance and outlives the
	 * activity; it is also saved and restored through the instance state bundle.
	 */
	private static String taskTag;

	/**
	 * Also static and set by createIntent; when true, setupListView hides the bottom bar and
	 * uploadSelected queues nothing.
	 */
	private static boolean directMode;
	private ArrayList selectedFiles;

	boolean isSelectAll = false;
	ProgressBar progressBar;
	private GroupInfo groupInfo;
	private ViewStub emptyViewStub;
	private LinearLayout bottomBar;
	/**
	 * Cloud id of the destination folder: "0" when the intent extras give none, and replaced by
	 * the last entry in onParentStackChanged.
	 */
	private String parentId;
	private TextView newFolderButton;
	private TextView pathText;
	private TextView cancelButton;
	private TextView uploadButton;
	private TextView selectAllButton;

	PathNavigator pathNavigator;
	private Bundle bundleArgs;
	private TextView titleCountView;

	// local directory
	ArrayList fileList;
	/**
	 * Stack of File directories. The top is the directory being listed and the bottom is the
	 * starting root, so at depth 1 back leaves the screen.
	 */
	Stack pathStack;
	String currentPath;

	SelectableFileAdapter fileListAdapter;
	private ListView listView;

	private View emptyView;

	FileLoaderCallbacks fileLoader;
	/**
	 * Gate for file results: onPause sets it false, and onResume, navigateTo and startFileLoader
	 * set it true again.
	 */
	private boolean listShown = true;

	/**
	 * When there is no saved state, onCreate reads taskTag and directMode from the static fields
	 * written here rather than from the intent, so this must run before the activity starts.
	 */
	public static Intent createIntent(final Context context,
			Bundle extraBundle, String tab, boolean mode) {
		Intent intent = new Intent(context, UploadActivity.class);
		if (extraBundle != null) {
			intent.putExtras(extraBundle);
		}
		taskTag = tab;
		directMode = mode;
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.title_background));
		getSupportActionBar().setCustomView(R.layout.layout_normal_action_item_title);
		// bindActionBarViews reads the action bar's custom view, so it must follow the custom layout set
		// above.
		bindActionBarViews();
		// On recreation the saved flag overrides the static one. This happens before
		// setContentView and findViews because setupListView reads directMode to hide the bottom
		// bar.
		if (savedInstanceState != null) {
			directMode = savedInstanceState.getBoolean("direct_mode");
		}

		// findViews must come before restoreState, which writes pathText. restoreState must come
		// before setupNavigator and startFileLoader, which both read pathStack.
		setContentView(R.layout.file_grid);
		findViews();
		restoreState(savedInstanceState);
		setupNavigator();
		startFileLoader();
	}

	private void bindActionBarViews() {
		selectAllButton = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.select_all);
		selectAllButton
				.setOnClickListener(new SelectAllClickListener(this));
		titleCountView = (TextView) getSupportActionBar().getCustomView()
				.findViewById(
						R.id.normal_action_item_default_color_transparent_title);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		if (pathStack != null) {
			// A Stack of File objects is Serializable, so it is stored as is and rebuilt into a
			// new Stack in restoreState.
			bundle.putSerializable("file_stack", pathStack);
		}
		if (taskTag != null) {
			bundle.putString("task_tag", taskTag);
		}
		bundle.putBoolean("direct_mode", directMode);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Loaders 0 and 1 are only stopped, not destroyed, so onResume can start them again with
		// their existing callbacks.
		LoaderManager fm = getSupportLoaderManager();
		Loader loader;

		// Stop existing task
		loader = fm.getLoader(0);
		if (loader != null) {
			if (loader.isStarted()) {
				loader.stopLoading();
			}
		}
		loader = fm.getLoader(1);
		if (loader != null) {
			if (loader.isStarted()) {
				loader.stopLoading();
			}
		}
		// With listShown false, onDirectFilesLoaded drops results that arrive while paused.
		// onResume, navigateTo and startFileLoader set it true again.
		setListShown(false);
	}


	@Override
	protected void onResume() {
		super.onResume();
		setListShown(true);
		LoaderManager fm = getSupportLoaderManager();
		// Restarts only the loaders, ids 0 and 1 as in onPause, that still exist and are not
		// running.
		for (int id = 0; id <= 1; id++) {
			Loader loader = fm.getLoader(id);
			if (loader != null && !loader.isStarted()) {
				loader.startLoading();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (pathNavigator != null) {
			pathNavigator.dismissPopup();
		}
		super.onDestroy();
	}

	private void startFileLoader() {
		// With no external storage, restoreState leaves pathStack empty. Only office_doc, which
		// needs no path, can load then.
		if (!"office_doc".equals(taskTag) && pathStack.isEmpty()) {
			return;
		}
		LoaderManager fm = getSupportLoaderManager();
		if ("all_task".equals(taskTag)) {
			currentPath = ((File) pathStack.peek()).getPath();
			fileLoader = new FileLoaderCallbacks(this, currentPath,
					"direct_io_task");
			fileLoader.setListener(this);
			// Loader id 1 is shared by every mode. initLoader is used on first use and
			// restartLoader afterwards, so the new callbacks and path take over.
			if (fm.getLoader(1) == null) {
				fm.initLoader(1, null, fileLoader);
			} else {
				fm.restartLoader(1, null, fileLoader);
			}
		} else if ("office_doc".equals(taskTag)) {
			fileLoader = new FileLoaderCallbacks(this, null, "cursor_task");
			fileLoader.setListener(this);
			if (fm.getLoader(1) == null) {
				fm.initLoader(1, null, fileLoader);
			} else {
				fm.restartLoader(1, null, fileLoader);
			}

		} else {
			currentPath = ((File) pathStack.peek()).getPath();
			fileLoader = new FileLoaderCallbacks(this, currentPath,
					"direct_io_task");
			fileLoader.setListener(this);
			if (fm.getLoader(1) == null) {
				fm.initLoader(1, null, fileLoader);
			} else {
				fm.restartLoader(1, null, fileLoader);
			}
		}
		setListShown(true);
	}

	@SuppressWarnings("unchecked")
	private void restoreState(Bundle bundle) {
		if (bundle != null) {
			// The saved stack is copied into a fresh Stack, and taskTag is read back from the
			// bundle, overwriting the static value.
			pathStack = new Stack();
			pathStack.addAll((Collection) bundle
					.getSerializable("file_stack"));
			taskTag = bundle.getString("task_tag");
		}

		// On first start the stack holds only the external storage root. Without a root, the stack
		// stays empty, a tip is shown, and the method returns before reading the intent extras and
		// updating the button.
		if (pathStack == null) {
			if (FileUtil.getExternalStorageRoot() == null) {
				pathStack = new Stack();
				showCrouton(getString(R.string.file_sd_not_found_tip), 0);
				return;
			}
			File rootDir = new File(FileUtil.getExternalStorageRoot());
			pathStack = new Stack();
			pathStack.push(rootDir);
		}

		// my_doc replaces any stack, saved or default, with the documents directory alone.
		if ("my_doc".equals(taskTag)) {
			if (FileUtil.getDocumentsDirectory() == null) {
				showCrouton(getString(R.string.file_sd_not_found_tip), 0);
				return;
			}
			pathStack = new Stack();
			pathStack.push(new File(FileUtil.getDocumentsDirectory()));
		}

		bundleArgs = this.getIntent().getExtras();
		if (null != bundleArgs) {
			groupInfo = (GroupInfo) bundleArgs
					.getSerializable("GROUPINFO_ARGUMENT");

			Stack<FileItem> parentStack = new Stack<FileItem>();
			Collection<FileItem> collection = (Collection<FileItem>) bundleArgs
					.getSerializable("upload_path");
			if (null != collection) {
				parentStack.addAll(collection);
			}
			StringBuffer path = new StringBuffer();
			// Entry 0 is skipped. Entries [root, A, B] with group name G give pathStr "/A/B" and
			// uploadPath "/G/A/B", while a single entry gives "" and "/G".
			if (parentStack != null && parentStack.size() > 1) {
				for (int i = 1; i < parentStack.size(); i++) {
					path.append("/");
					path.append(parentStack.get(i).fileName);
				}
			}
			String pathStr = path.toString();
			String uploadPath = pathStr == null ? "/" + groupInfo.groupName
					: String.format("/%1$s%2$s", groupInfo.groupName, pathStr);
			parentId = bundleArgs.getString("upload_file_id");
			if (parentId == null) {
				parentId = "0";
			}
			pathText.setText(uploadPath);
		}
		updateUploadButton();
	}

	private void findViews() {

		listView = (ListView) findViewById(R.id.list);
		newFolderButton = (TextView) findViewById(R.id.cmd_newfolder);
		pathText = (TextView) findViewById(R.id.file_path_view);
		cancelButton = (TextView) findViewById(R.id.cmd_1);
		uploadButton = (TextView) findViewById(R.id.cmd_2);
		progressBar = (ProgressBar) findViewById(R.id.loading_data);
		emptyViewStub = (ViewStub) findViewById(R.id.filebrowser_empty);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		setupListView();
	}

	/**
	 * Lists directory f through the existing fileLoader, so startFileLoader must already have
	 * created it. The progress bar serves as the list's empty view until results arrive. The
	 * selection is cleared because its checks belonged to the previous directory.
	 */
	public void navigateTo(File f) {
		progressBar.setVisibility(View.VISIBLE);
		listView.setEmptyView(progressBar);
		currentPath = f.getPath();
		fileLoader.resetLoader();
		fileLoader.setPath(currentPath);
		fileLoader.startLoader();
		setListShown(true);
		this.resetSelection();
		this.updateUploadButton();
	}

	/**
	 * 初始化列表的加载状态及条目点击监听
	 * 
	 */
	private void setupListView() {
		progressBar.setVisibility(View.VISIBLE);
		listView.setEmptyView(progressBar);

		if (directMode) {
			bottomBar.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new FileItemClickListener2(this));
	}

	@Override
	public void onBackPressed() {
		// Pops one level, lists the parent, and resyncs the navigator with the shortened stack; at
		// the root the default back behaviour applies.
		if (pathStack.size() > 1) {
			pathStack.pop();
			navigateTo((File) pathStack.peek());
			pathNavigator.setStack(pathStack);
			pathNavigator.refreshPath();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean shouldInterceptHome() {
		// return to parent directory or cancel this activity
		if (pathStack.size() > 1) {
			pathStack.pop();
			navigateTo((File) pathStack.peek());
			pathNavigator.setStack(pathStack);
			pathNavigator.refreshPath();
		} else {
			// At the root this goes to onBackPressed, which then takes its default branch; the
			// home event is reported as handled either way.
			onBackPressed();
		}
		return true;
	}

	private void setupNavigator() {

		pathNavigator = new PathNavigator(this, titleCountView, pathStack);
		if ("office_doc".equals(taskTag)) {
			pathNavigator.disableClick();
			pathNavigator
					.setPathTextRes(R.string.recent_file_title);
		}

		uploadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		newFolderButton.setOnClickListener(this);
		pathText.setOnClickListener(this);
	}

	/**
	 * Clears all checks and restores the plain upload and select-all labels. The button's enabled
	 * state is left to updateUploadButton.
	 */
	final void resetSelection() {
		if (fileListAdapter != null) {
			fileListAdapter.resetCheckedStates();
		}
		if (uploadButton != null) {
			uploadButton.setText(R.string.upload);
		}

		if (selectAllButton != null) {
			selectAllButton
					.setText(R.string.all_check);
		}

		isSelectAll = false;
	}

	final void updateUploadButton() {
		if (fileListAdapter == null) {
			return;
		}
		if (uploadButton == null) {
			return;
		}

		// With 3 files checked, the label is the upload string followed by "(3)" on a blue,
		// clickable background. With none it shows "(0)" on gray and ignores taps.
		if (fileListAdapter.countChecked() > 0) {
			uploadButton.setBackgroundResource(R.drawable.bg_cmd_short_blue);
			uploadButton.setClickable(true);

			uploadButton.setText(String.format("%1$s(%2$d)",
					getString(R.string.upload), fileListAdapter.countChecked()));
		} else {
			uploadButton.setText(String.format("%1$s(%2$d)",
					getString(R.string.upload), fileListAdapter.countChecked()));
			uploadButton.setBackgroundResource(R.drawable.bg_cmd_short_gray);
			uploadButton.setClickable(false);
		}
	}

	@Override
	public void onItemChecked(CompoundButton buttonView, boolean isChecked) {
		updateUploadButton();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The new-folder button and the path text both open the destination-folder dialog with the
		// intent extras as its arguments.
		case R.id.cmd_newfolder:
		case R.id.file_path_view:
			showUploadFolderDialog();
			break;
		case R.id.cmd_1:
			// super.onBackPressed skips this class's override, so cancel leaves the screen at any
			// directory depth.
			super.onBackPressed();
			break;
		case R.id.cmd_2:
			this.uploadSelected();
			break;
		}
	}

	private void showUploadFolderDialog() {
		FileUploadDialogFragment dialogFragment = new FileUploadDialogFragment();
		dialogFragment.setArguments(bundleArgs);
		dialogFragment.show(getSupportFragmentManager(),
				"upload_folder_dialog");
	}

	/**
	 * Returns silently when there is no adapter or nothing is checked, and shows a tip when there
	 * is no network.
	 */
	private void uploadSelected() {
		if (fileListAdapter == null) {
			return;
		}
		if (fileListAdapter.countChecked() == 0) {
			return;
		}
		if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
			showCrouton(getString(R.string.connection_not_find_tip), 0);
			return;
		}

		selectedFiles = fileListAdapter.getSelectedPaths();
		if (selectedFiles == null) {
			return;
		}

		// In direct mode nothing is queued and the screen stays open.
		if (!directMode) {
			// Each path is queued at most once: it is skipped if the queue already has an active
			// task with the same group-id and path key. Paths that are not regular files are
			// skipped, and the rest are still queued.
			for (String path : (ArrayList<String>) selectedFiles) {
				if (FileUtil.isFilePath(path)) {
					UploadQueue queue = TransferTaskManager.getInstance().getUploadList();
					if (!queue.hasActiveItem(UploadTask.buildTaskKey(
							groupInfo.groupId, path))) {

						UploadTask task = new UploadTask(groupInfo.groupId,
								parentId, path);
						queue.addItem(task);
						task.state = RequestState.RequestState_wait;
						TransferTaskManager.getInstance().enqueue((RequestTask) task);
					}
				} else {
					continue;
				}
			}
			// The earlier upload notice is cancelled before the status is shown.
			// super.onBackPressed then leaves the screen whatever the directory depth.
			TransmissionNotifier.cancelUploadNotice(QingApp
					.getInstance());
			TransmissionNotifier.showUploadStatus(QingApp
					.getInstance());
			super.onBackPressed();
		}
	}

	@Override
	public void onTaskSuccess(String tag, BackgroundTask task, Object result) {
	}

	@Override
	public void onTaskFailure(String tag, BackgroundTask task, Throwable e,
			Object result) {
	}


	@Override
	public void onDirectFilesLoaded(Loader loader, ArrayList files) {
		// Results are applied only while listShown is true. The empty view stub is inflated once,
		// on the first delivered result.
		if (listShown) {
			if (emptyView == null) {
				emptyView = emptyViewStub.inflate();
			}

			if (files == null || files.isEmpty()) {
				// no files loaded
				emptyView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				// An adapter is attached even for a null or empty result, replacing the previous
				// directory's rows.
				fileListAdapter = new SelectableFileAdapter(this, files);
				fileListAdapter.setOnItemCheckListener(this);
				listView.setAdapter(fileListAdapter);
			} else {
				emptyView.setVisibility(View.GONE);

				this.fileList = files;
				// With storage unmounted, the files are kept in fileList but no adapter is built,
				// so the list still shows the earlier rows.
				if (!FileUtil.isStorageMounted()) {
					// no sdcard, not loading files
					showCrouton(R.string.file_sd_not_found_tip, 0);
				} else {

					if (selectAllButton != null) {
						// Select-all appears only when there are at least two entries and
						// filterFiles keeps at least one of them; otherwise it is hidden but keeps
						// its space.
						if (this.fileList.size() >= 2
								&& !FileUtil.filterFiles(this.fileList).isEmpty()) {
							selectAllButton.setVisibility(View.VISIBLE);
						} else {
							selectAllButton.setVisibility(View.INVISIBLE);
						}
					}

					fileListAdapter = new SelectableFileAdapter(this,
							this.fileList);
					fileListAdapter.setOnItemCheckListener(this);
					listView.setAdapter(fileListAdapter);
					resetSelection();
					updateUploadButton();
				}
			}
		}
	}

	@Override
	public void onCursorFilesLoaded(Loader loader,
			ArrayList files) {

		// Unlike onDirectFilesLoaded, a result is dropped only when listShown is false and the
		// progress bar is already gone. A result that arrives while progress is still showing is
		// applied.
		if (!listShown && progressBar.getVisibility() == View.GONE) {
			return;
		}

		if (emptyView == null) {
			emptyView = emptyViewStub.inflate();
		}

		this.fileList = files;
		if (this.fileList == null || this.fileList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);

			fileListAdapter = new SelectableFileAdapter(this, this.fileList);
			if (this.fileList.isEmpty() || fileListAdapter == null) {
				selectAllButton.setVisibility(View.INVISIBLE);
			} else {
				selectAllButton.setVisibility(View.VISIBLE);
			}

			if (fileListAdapter != null) {
				fileListAdapter.setOnItemCheckListener(this);
				listView.setAdapter(fileListAdapter);
				// In cursor mode a tap goes to CheckToggleClickListener, replacing the listener
				// set in setupListView.
				listView.setOnItemClickListener(new CheckToggleClickListener(
						this));
			}

			resetSelection();
			updateUploadButton();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Checks refer to the reset loader's old data, so they are cleared and the button count
		// drops back.
		resetSelection();
		updateUploadButton();
	}

	public void setListShown(boolean shown) {
		listShown = shown;
	}

	/**
	 * Builds "a/b/" from every entry, each followed by a slash, and takes parentId from the last
	 * entry. The stack must not be empty, as lastElement throws NoSuchElementException on an empty
	 * stack.
	 */
	@Override
	public void onParentStackChanged(Stack parentStack) {
		StringBuffer paths = new StringBuffer();
		if (parentStack != null) {
			for (FileItem i : (Stack<FileItem>) parentStack) {
				paths.append(i.fileName);
				paths.append("/");
			}
			pathText.setText(paths.toString());
			FileItem item = (FileItem) parentStack.lastElement();
			parentId = item.fileId;
		}
	}
}
