/*
 * Dialog fragment that lets the user browse a group's folders, create folders and confirm an
 * upload destination. restoreState builds the parent stack from the arguments or saved state,
 * createDialogView inflates the views, and setupMembers wires the list, path navigator and
 * back-switch helpers around that same stack. The stack is the shared state: the confirm button
 * hands it to the NavigationListener, and it is saved across recreation. Folder creation goes out
 * through a child InputDialogFragment, whose submitted name comes back through onInputSubmitted.
 */
package cn.norvavio.qing.ui.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.ThemedDialog;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.filelist.BackupSwitchMember;
import cn.norvavio.qing.ui.filelist.FileListEventDispatcher;
import cn.norvavio.qing.ui.filelist.FileListFragment2;
import cn.norvavio.qing.ui.filelist.FolderListAdapter;
import cn.norvavio.qing.ui.filelist.PathNavigator;
import cn.norvavio.qing.widget.crouton.Crouton;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;
import cn.norvavio.qing.R;

public class FileUploadDialogFragment extends BaseFragmentActivity implements TaskListener,
		InputListener, OnRefreshListener {

	/**
	 * Set in onAttach from the parent fragment or the host activity; receives the stack on
	 * confirm.
	 */
	NavigationListener listener;
	/**
	 * Also read by BackKeyListener2 to decide between going up a folder and closing.
	 */
	FileListFragment2 fileListMember;
	/**
	 * Created in createDialog and used by the click and key listeners to close the dialog.
	 */
	ThemedDialog dialog;
	private GroupInfo groupInfo;
	private PullToRefreshListView listView;
	private PullToRefreshContainer refreshContainer;
	private ViewStub emptyStub;
	private View backupView;
	private Crouton notifier;
	private ImageView newFolderButton;
	private TextView pathView;
	private Button confirmButton;
	private Button cancelButton;
	private PathNavigator folderMember;
	private InteractTaskManager taskManager;
	/**
	 * Stack of FileItem entries; when no path argument is given, its only entry is a group root
	 * item.
	 */
	private Stack parentStack;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: the stack must exist before setupMembers hands it out, and the views from
		// createDialogView must exist before listeners are bound.
		super.onActivityCreated(savedInstanceState);
		restoreState(savedInstanceState);
		setupMembers();
		bindClickListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saved under the same key that restoreState reads, so the current folder survives
		// recreation.
		if (parentStack != null)
			savedInstanceState.putSerializable("upload_parent_stack",
					parentStack);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// A non-null parent fragment takes precedence over the host activity as the listener.
		Fragment target = getParentFragment();
		Object listenTarget = activity;
		if (target != null) {
			listenTarget = target;
		}

		try {
			// A wrong listener type fails here, at attach time, with a message naming the activity
			// and, if present, the parent fragment.
			listener = (NavigationListener) listenTarget;
		} catch (ClassCastException e) {
			String msg = activity.toString();
			if (target != null)
				msg += " or " + target.toString();
			throw new ClassCastException(msg + " must implement ActionListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		if (folderMember != null) {
			folderMember.dismissPopup();
		}
		super.onDestroy();
	}

	private void setupMembers() {
		taskManager = InteractTaskManager.getInstance(this, this);
		BackupSwitchMember backupSwitchMember = new BackupSwitchMember(
				backupView);
		FolderListAdapter listAdapter = new FolderListAdapter(getActivity(),
				new ArrayList());
		// The list member and the path navigator below are both handed the same stack object from
		// getParentStack.
		fileListMember = new FileListFragment2(listView, refreshContainer,
				this, emptyStub, getParentStack(), listAdapter, true,
				groupInfo, taskManager, "folder_task_tag", false);
		folderMember = new PathNavigator(getActivity(), pathView,
				getParentStack(), null);
		FileListEventDispatcher dispatcher = new FileListEventDispatcher();
		dispatcher.attachMember("file_directory", folderMember);
		dispatcher.attachMember("fileBackUpMember", backupSwitchMember);
		dispatcher.attachMember("file_list_member", fileListMember);
		// The Crouton built over the dialog root becomes the list member's message view.
		fileListMember.setMessageView(notifier);
	}

	private void restoreState(Bundle savedInstanceState) {
		setParentStack(new Stack());
		Bundle args = getArguments();
		if (args != null) {
			groupInfo = (GroupInfo) args
					.getSerializable("GROUPINFO_ARGUMENT");
			// The argument collection is copied into a fresh Stack, so later pushes do not touch
			// the argument object.
			Stack stack = new Stack();
			Collection myStack = (Collection) args
					.getSerializable("upload_path");
			if (myStack != null) {
				stack.addAll(myStack);
			}
			// Example: with no upload_path argument the stack is empty, so a single root item
			// carrying the group's id is pushed.
			if (stack.isEmpty()) {
				// Start from the group's root folder
				FileItem rootItem = new FileItem(null, 0L, null, 0L, 0L, null,
						null, groupInfo.groupId, 0L, null, "0", null, null, 0L,
						null);
				getParentStack().push(rootItem);
			} else
				setParentStack(stack);
		}

		// A non-empty saved stack takes priority over anything built from the arguments.
		if (savedInstanceState != null) {
			parentStack = new Stack();
			Collection myStack = (Collection) savedInstanceState
					.getSerializable("upload_parent_stack");
			if (myStack != null) {
				parentStack.addAll(myStack);
			}

			if (!parentStack.isEmpty())
				setParentStack(parentStack);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		return createDialog();
	}

	private ThemedDialog createDialog() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		dialog = new ThemedDialog(getActivity());
		dialog.requestWindowFeature(1);
		dialog.setContentView(createDialogView());
		android.view.WindowManager.LayoutParams layoutParams = dialog
				.getWindow().getAttributes();
		layoutParams.gravity = 17;
		// Example: a 1920 by 1080 pixel display gives a window 1843 high and 1058 wide, since the
		// casts truncate 1843.2 and 1058.4.
		layoutParams.height = (int) (0.96D * (double) screenHeight);
		layoutParams.width = (int) (0.98D * (double) screenWidth);
		dialog.getWindow().setAttributes(layoutParams);
		// Back presses go to BackKeyListener2 instead of closing the dialog directly.
		dialog.setOnKeyListener(new BackKeyListener2(this));
		return dialog;
	}

	private View createDialogView() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_upload_path, null, false);
		refreshContainer = (PullToRefreshContainer) view
				.findViewById(R.id.upload_file_container);
		refreshContainer.setOnRefreshListener(this);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.upload_file_list);
		emptyStub = (ViewStub) view
				.findViewById(R.id.file_empty_view);
		pathView = (TextView) view.findViewById(R.id.file_directory_title);
		backupView = (View) view.findViewById(R.id.file_back);
		notifier = Crouton.create((FrameLayout) view);
		cancelButton = (Button) view.findViewById(R.id.upload_dialog_cancel);
		confirmButton = (Button) view.findViewById(R.id.upload_dialog_confirm);
		newFolderButton = (ImageView) view.findViewById(R.id.new_folder);
		// The path title and the new-folder button start hidden; the button is shown again in
		// onTaskFailure.
		pathView.setVisibility(View.GONE);
		setNewFolderButtonVisible(false);
		return view;
	}

	private void bindClickListeners() {
		cancelButton.setOnClickListener(new CancelUploadClickListener(this));
		confirmButton.setOnClickListener(new ConfirmUploadClickListener(this));
		newFolderButton.setOnClickListener(new CreateFolderClickListener(this));
	}

	private void setNewFolderButtonVisible(boolean visible) {
		if (visible == true)
			newFolderButton.setVisibility(View.VISIBLE);
		else
			newFolderButton.setVisibility(View.GONE);
	}

	public Stack getParentStack() {
		return parentStack;
	}

	public void setParentStack(Stack parentStack) {
		this.parentStack = parentStack;
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task,
			Throwable exception, Object result) {
		// Any task failure makes the new-folder button visible, before the task name is checked.
		setNewFolderButtonVisible(true);
		// Failures are routed by task name to the list member; other names are ignored apart from
		// the button change.
		if ("FileListFragmentTask".equals(taskName)) {
			if (fileListMember != null) {
				fileListMember.onListTaskDone(taskName, task, exception,
						(ApiResult) result);
			}
		} else if ("createFolderTask".equals(taskName)) {
			if (fileListMember != null) {
				fileListMember.onCreateFolderDone(taskName, task, exception,
						(ApiResult) result);
			}
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the list member's files; before setupMembers runs, it does
		// nothing.
		if (fileListMember != null)
			fileListMember.refreshFiles();
	}

	@Override
	public void onInputSubmitted(String s) {
		// Receives the folder name typed in the child InputDialogFragment and asks the list member
		// to create it.
		if (fileListMember != null)
			fileListMember.createFolder(s);
	}

}
