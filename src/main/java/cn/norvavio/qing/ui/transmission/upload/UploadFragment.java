/*
 * Shows upload tasks in a two-group list that is kept expanded, and reacts to row actions and
 * transfer events. Tasks come from TransferTaskManager's upload list, split by buildItemGroups
 * into in-progress tasks and finished, checked tasks. They reach showItems through
 * LoadUploadItemsTask, submitted by startItemsLoad, through onTaskFailure for that task, or
 * through onFinish, which posts them to UploadHandler. The idle flag is cleared when a task is
 * started or retried and set again by onSuccess and onFailure, which reload the list. onResume
 * also reloads while the fragment is not idle.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.task.TaskResult;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.task.UploadListener;

import java.util.ArrayList;
import java.util.Collections;

public class UploadFragment extends BaseFragment implements UploadListener, TaskListener, UploadManagerListener {

	/**
	 * Also read by GroupCollapseListener to re-expand groups.
	 */
	UploadManagerListview listView;
	private ProgressBar progressBar;
    /**
     * Outer list of two inner lists: index 0 holds in-progress tasks and index 1 holds finished,
     * checked tasks sorted newest first. ChildClickListener and the row callbacks index into it.
     */
    ArrayList uploadGroups;
	/**
	 * False from startItem or cancelItem until the next onSuccess or onFailure. While it is false,
	 * onResume reloads the list.
	 */
	private boolean idle;
	private UploadHandler handler;
	private InteractTaskManager taskHelper;

	private ExpandableListView.OnGroupClickListener groupClickListener;
	private ExpandableListView.OnGroupExpandListener groupExpandListener;
	private ExpandableListView.OnGroupCollapseListener groupCollapseListener;
	private ExpandableListView.OnChildClickListener childClickListener;

	public UploadFragment()
	{
		groupClickListener = new GroupClickListener(this);
		groupExpandListener = new GroupExpandListener(this);
		groupCollapseListener = new GroupCollapseListener(this);
		childClickListener = new ChildClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_transmission_download, container, false);
		listView = (UploadManagerListview) view.findViewById(R.id.list_transmission_download);
		listView.setOnGroupClickListener(groupClickListener);
		listView.setOnGroupExpandListener(groupExpandListener);
		listView.setOnGroupCollapseListener(groupCollapseListener);
		listView.setOnChildClickListener(childClickListener);
		listView.setUploadManagerListviewListener(this);
		// Created on the thread running onCreateView, so messages from onFinish are handled on
		// that thread's looper.
		handler = new UploadHandler(this);

		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		taskHelper = InteractTaskManager.getInstance(this, this);
		idle = true;
		// First load; the progress bar stays visible until showItems runs with showToast false.
		startItemsLoad();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered only while resumed; onPause clears the registration.
		TransferTaskManager.getInstance().setUpdateListener(this);
		if (!idle)
        {
			startItemsLoad();
        }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		TransferTaskManager.getInstance().setUpdateListener(null);
	}

	private void startItemsLoad()
	{
		// Row sub-views stay disabled until showItems runs with showToast false, or until
		// onItemClick hits a network error.
		listView.setListViewItemSubViewEnable(false);
		// Skips submitting while taskHelper still holds a task of this name, so overlapping calls
		// don't start a second load.
		if (taskHelper.getTask("name_getuploaditems") == null)
		{
			progressBar.setVisibility(View.VISIBLE);
			LoadUploadItemsTask task = new LoadUploadItemsTask();
            taskHelper.submit(getActivity(), "name_getuploaditems", task, true);
		}
	}

	void showItems(ArrayList items, boolean showToast)
	{
        ArrayList groups;
		// A null list means the load produced nothing. The last shown groups are kept, or two
		// empty groups are made on the first load, and a failure crouton appears.
		if (items == null)
		{
			if (uploadGroups == null)
			{
                ArrayList processItems = new ArrayList();
                ArrayList finishItems = new ArrayList();
				groups = new ArrayList(); //一个没有
				groups.add(processItems);
				groups.add(finishItems);
			}
			else
            {
				groups = uploadGroups;
            }
			showCrouton(R.string.load_items_failure, 0);
		}
		else
        {
			groups = items;
        }

		uploadGroups = groups;
		listView.setItems(uploadGroups);
		int count = uploadGroups.size();
		// Every group is expanded after each refresh, matching the listeners that prevent
		// collapsing.
		for (int i=0; i<count; ++i)
        {
            listView.expandGroup(i);
        }

		// With showToast true, as passed by UploadHandler, the progress bar and the disabled
		// sub-views stay as they were. The false path, taken from onTaskFailure and onItemClick,
		// re-enables them.
		if (!showToast)
		{
			listView.setListViewItemSubViewEnable(true);
			progressBar.setVisibility(View.GONE);
		}
	}

    /**
     * Synchronized on the class, so LoadUploadItemsTask and onFinish never build groups at the
     * same time. Each call returns a fresh outer list.
     */
    static synchronized ArrayList buildItemGroups()
    {
        TransferTaskManager taskManager = TransferTaskManager.getInstance();
        ArrayList all = taskManager.getUploadList().getItems();
        ArrayList groups = new ArrayList();
        splitItems(groups, all);
		return groups;
	}

    private static void splitItems(ArrayList allGroups, ArrayList all)
    {
        ArrayList processItems = new ArrayList();
        ArrayList finishItems = new ArrayList();
        for (Object obj : all)
        {
            UploadTask task = (UploadTask)obj;
            // A finished but unchecked task is placed with the in-progress ones, not in the
            // finished group.
            if (task.state == RequestState.RequestState_finish && task.checked)
            {
                finishItems.add(task);
            }
            else
            {
                processItems.add(task);
            }
        }
        // The order of these adds fixes the group indices: in-progress at 0, finished at 1.
        allGroups.add(processItems);
        sortItems(finishItems);
        allGroups.add(finishItems);
    }

    private static void sortItems(ArrayList finishItems)
    {
        Collections.sort(finishItems, new ItemComparator());
    }

	void startItem(final UploadTask item)
	{
		// Marks the fragment busy so that onResume reloads and the progress bar shows until the
		// next onSuccess or onFailure.
		idle = false;
		progressBar.setVisibility(View.VISIBLE);

		TransferTaskManager.getInstance().startUpload(item);
	}

	private void cancelItem(final UploadTask item)
	{
		idle = false;
		progressBar.setVisibility(View.VISIBLE);

        TransferTaskManager.getInstance().retryUpload(item);
	}

    @Override
    public void onItemClick(int group, int child)
    {
        ArrayList items = (ArrayList)uploadGroups.get(group);
        UploadTask selectedTask = (UploadTask)items.get(child);

        // resumeUpload's result decides the follow-up: no network shows an error and re-enables
        // sub-views, a missing file restarts the upload, and any other result redraws the current
        // groups.
        TaskResult result = TransferTaskManager.getInstance().resumeUpload(selectedTask);
        switch (result)
        {
            case ERROR_NO_NETWORK:
                showCrouton(getString(R.string.neterror), 0);
                listView.setListViewItemSubViewEnable(true);
                break;
            case ERROR_FILE_NO_EXIST:
                showCrouton(getString(R.string.download_failure_retry), 2);
                startItem(selectedTask);
                break;
            default:
            {
                showItems(uploadGroups, false);
                break;
            }
        }
    }

    @Override
	public void onItemCancel(int group, int child)
	{
        ArrayList items = (ArrayList)uploadGroups.get(group);
        UploadTask selectedTask = (UploadTask)items.get(child);

		cancelItem(selectedTask);
	}

	@Override
	public void onFinish()
	{
		// Groups are built on the calling thread and handed to UploadHandler as message 1 under
		// tag_msg_uploaditems, so showItems runs on the handler's thread.
		ArrayList items = buildItemGroups();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag_msg_uploaditems", items);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result)
	{
		//do nothing
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task, Throwable error, Object result)
	{
		// Only the list-load task is handled here. Its result goes to showItems, where null keeps
		// the previous groups and shows a failure crouton.
		if ("name_getuploaditems".equals(taskName))
		{
			showItems((ArrayList)result, false);
		}
	}

	@Override
	public void onSuccess(boolean success)
	{
		// Clears the busy flag before reloading; success false adds a partial-failure crouton on
		// top.
		idle = true;

		startItemsLoad();

		if (!success)
		{
			showCrouton(R.string.upload_finish_some_failure, 2);
		}
	}

	@Override
	public void onFailure(boolean success)
	{
		// Same reload as onSuccess, but a false flag shows the upload-failure message instead.
		idle = true;

		startItemsLoad();

		if (!success)
		{
			showCrouton(R.string.upload_failure, 2);
		}
	}
}
