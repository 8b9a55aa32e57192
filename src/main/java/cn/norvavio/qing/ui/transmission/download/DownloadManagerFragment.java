/*
 * Screen that lists download tasks in two always-expanded groups and lets the user retry, cancel,
 * or reopen them. The list is built from TransferTaskManager's download list, either by an
 * ItemsLoadTask run through InteractTaskManager or directly in onFinish. In onFinish, the groups
 * are posted through MessageHandler and then rendered by showItems. Between onResume and onPause
 * the fragment listens for transfer finishes. The loaded flag decides whether onResume starts a
 * new load. Row buttons stay disabled from the start of a load until showItems runs with
 * isFinished false.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.DownloadListener;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.task.TaskResult;
import cn.norvavio.qing.task.TransferTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DownloadManagerFragment extends BaseFragment implements DownloadListener, TaskListener, DownloadManagerListviewListener {

	DownloadManagerListview listView;
	private ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new GroupExpandListener(this);
	private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new GroupCollapseListener(this);
	private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(this);
	/**
	 * Same shape as DownloadManagerAdapter.data: index 0 holds unfinished or failed tasks, and
	 * index 1 holds finished, successful ones.
	 */
	ArrayList items;
	private ProgressBar progressBar;
	private InteractTaskManager taskManager;
	/**
	 * This key is used to find a load that is already running in taskManager, so a second one is
	 * not submitted.
	 */
	private static final String TASK_NAME = "name_getdownloaditems";                              
	private MessageHandler handler;
	/**
	 * False after a retry or cancel request, which makes the next onResume reload the list.
	 */
	private boolean loaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflator, ViewGroup group, Bundle savedInstanceState) {
		View root = layoutInflator.inflate(R.layout.download_mgr_main, group, false);
		listView = (DownloadManagerListview) root.findViewById(R.id.download_listview);
		listView.setOnGroupClickListener(groupClickListener);
		listView.setOnGroupExpandListener(groupExpandListener);
		listView.setOnGroupCollapseListener(groupCollapseListener);
		listView.setOnChildClickListener(childClickListener);
		listView.setDownloadManagerListviewListener(this);
		progressBar = (ProgressBar) root.findViewById(R.id.loading);
		progressBar.setVisibility(View.VISIBLE);		
		taskManager = InteractTaskManager.getInstance(this, this);		
		handler = new MessageHandler(this);
		// Set before the first attach so onResume() does not start a second load.
		loaded = true;
		startItemsLoad();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Finish callbacks are received only between onResume() and onPause(); onPause() clears the listener.
		TransferTaskManager.getInstance().setFinishListener(this);
		if (!loaded) {
			startItemsLoad();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TransferTaskManager.getInstance().setFinishListener(null);
	}

	private void startItemsLoad() {
		// Button taps are blocked until showItems runs with isFinished false.
		listView.setListViewItemSubViewEnable(false);
		BackgroundTask task = taskManager.getTask(TASK_NAME);
		// If a load with this name is still running, its result is waited for instead of starting
		// another.
		if (task == null) {
			progressBar.setVisibility(View.VISIBLE);		
			task = new ItemsLoadTask();
			taskManager.submit(getActivity(), TASK_NAME, task, true);
		}
	}

	void showItems(ArrayList newItems, boolean isFinished) {
		// On a null result the old list is kept and the user is told that syncing failed. On the
		// first load two empty groups are created so the adapter always has both groups.
		if (newItems == null) {
			if (items == null) {
				ArrayList childrenUnfinished = new ArrayList();
				ArrayList childrenFinished = new ArrayList();
				items = new ArrayList();
				items.add(childrenUnfinished);
				items.add(childrenFinished);
			}
			showCrouton(R.string.synchronize_failed, 0);
		} else {
			items = newItems;
		}
		listView.setData(items);
		// Groups are re-expanded after every data change. GroupCollapseListener also keeps them
		// from closing.
		for (int i=0; i<items.size(); i++) {
			listView.expandGroup(i);
		}
		// Updates from onFinish pass true. They refresh rows but leave the button gate and the
		// spinner as they were.
		if (!isFinished) {
			listView.setListViewItemSubViewEnable(true);
			progressBar.setVisibility(View.GONE);		
		}
	}

	@Override
	public void onRetry(int groupPos, int childPos) {
		final ArrayList task = (ArrayList) items.get(groupPos);
		DownloadTask2 item = (DownloadTask2) task.get(childPos);
		TaskResult resumeResult = TransferTaskManager.getInstance().resumeDownload(item);
		// With no network nothing changes, so taps are allowed again here. Otherwise showItems
		// redraws the rows and turns taps back on.
		if (resumeResult == TaskResult.ERROR_NO_NETWORK) {
			showCrouton(getString(R.string.network_unavaible), 0);
			listView.setListViewItemSubViewEnable(true);
		} else {
			showItems(items, false);
		}
	}

	@Override
	public void onCancel(int groupPos, int childPos) {
		final ArrayList task = (ArrayList) items.get(groupPos);
		DownloadTask2 item = (DownloadTask2) task.get(childPos);
		cancelTask(item);
	}

	/**
	 * The lock on the download list is held while it is iterated and split. This keeps code that
	 * also synchronizes on that object from changing it during the loop.
	 */
	static synchronized ArrayList buildItemGroups() {
		DownloadManager downloadList = TransferTaskManager.getInstance().getDownloadList();
		ArrayList downloadItems = downloadList.getTasks();
		ArrayList newItems = new ArrayList();
		synchronized (downloadList) {
			partitionItems(newItems, downloadItems);
		}
		return newItems;
	}

	private static void partitionItems(ArrayList newItems, ArrayList downloadItems) {
		ArrayList childrenUnfinished = new ArrayList();
		ArrayList childrenFinished = new ArrayList();
		for (Iterator it = downloadItems.iterator(); it.hasNext();) {
			DownloadTask2 t = (DownloadTask2) it.next();
			//完成并且成功下载
			if (t.state == RequestState.RequestState_finish && t.checked) childrenFinished.add(t);
			//其它状态
			else childrenUnfinished.add(t);
		}
		// Order matters: unfinished goes first and finished second, to match GROUP_UNFINISHED and
		// GROUP_FINISHED.
		newItems.add(childrenUnfinished);
		sortByTime(childrenFinished); //完成下载的文件按照下载时间降序排列
		newItems.add(childrenFinished);
	}

	private static void sortByTime(ArrayList uploadItems) {
		RequestTimeComparator comparator = new RequestTimeComparator();
		Collections.sort(uploadItems, comparator);
	}

	void restartTask(DownloadTask2 request) {		
		// The next onResume reloads. The spinner shown here is hidden by the next showItems call
		// with isFinished false.
		loaded = false;
		progressBar.setVisibility(View.VISIBLE);		
		TransferTaskManager.getInstance().startDownload(request);
	}

	/**
	 * Clearing loaded makes the next onResume() reload; the spinner stays until showItems runs with
	 * isFinished false.
	 */
	private void cancelTask(DownloadTask2 item) {		
		loaded = false;
		progressBar.setVisibility(View.VISIBLE);		
		TransferTaskManager.getInstance().retryDownload(item);
	}

	@Override
	public void onFinish() {
		// The groups are built on the calling thread and handed to MessageHandler, which calls
		// showItems(newItems, true) on the handler's thread.
		ArrayList newItems = buildItemGroups();
		Bundle bData = new Bundle();
		// This key must match the one MessageHandler reads. The list is sent as a Serializable
		// inside the Bundle.
		bData.putSerializable("tag_msg_downloaditems", newItems);
		android.os.Message msg = new android.os.Message();
		// MessageHandler does not check what, so every message is treated as a list update.
		msg.what = 0x1;
		msg.setData(bData);
		handler.sendMessage(msg);
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task, Throwable tr, Object result) {
		if (TASK_NAME.equals(taskName)) {
			// Only the items load is handled. Its result, or null, goes to showItems, which also
			// re-enables buttons and hides the spinner.
			showItems((ArrayList) result, false);
		}
		return;
	}

	@Override
	public void onSuccess(boolean quiet) {
		// Both outcomes mark the list as loaded, start a reload, and, unless quiet, show the same
		// download_delete_failed message.
		loaded = true;
		startItemsLoad();
		if (!quiet) showCrouton(R.string.download_delete_failed, 2);
	}

	@Override
	public void onFailure(boolean quiet) {
		loaded = true;
		startItemsLoad();
		if (!quiet) showCrouton(R.string.download_delete_failed, 2);
	}

}
