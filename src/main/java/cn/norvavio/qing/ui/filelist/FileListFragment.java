/*
 * Fragment that shows a group's or the personal space's files, with pull-to-refresh, an error view
 * with a retry button and a folder path header. Order of setup matters: onAttach finds the toolbar
 * host, onCreateView inflates the views, and onActivityCreated restores the group and folder stack
 * before it builds the list member, path navigator and backup switch and registers them with a
 * FileListEventDispatcher. For the personal space without a group, a root-listing task fetches the
 * group first and then seeds the stack and starts the first refresh. Other task results, back
 * presses, refreshes and action-mode calls go to the FileListFragment2 member, which shares the
 * folder stack.
 */
package cn.norvavio.qing.ui.filelist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.PersonalSpaceHelper;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.InputDialogListener;
import cn.norvavio.qing.ui.reusable.ListRootTask;
import cn.norvavio.qing.ui.reusable.RenameTask;
import cn.norvavio.qing.ui.toolbar.ToolbarHost;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;
import cn.norvavio.qing.R;

public class FileListFragment extends BaseFragment implements View.OnClickListener, 
                    TaskListener, OnDeleteFilesListener, 
                    cn.norvavio.qing.ui.quan.Refreshable, InputDialogListener, OnRefreshListener {
    
    /**
     * Null for the personal space until the root-listing task returns it; loadRootFiles and
     * onRefresh use null to decide whether to fetch it.
     */
    private GroupInfo groupInfo;

    private String fromGroupType;

    private boolean loaded = false;

    /**
     * Stops the personal-space task from being submitted again while it runs;
     * onPersonalSpaceTaskDone clears it so a later refresh can retry.
     */
    private boolean personalTaskStarted = false;

    /**
     * Result of the list member's last onListTaskDone. While true, it keeps the shared error view
     * hidden.
     */
    private boolean taskFailed = false;

    private InteractTaskManager taskManager;

    private PathNavigator directoryMember;

    private FileListFragment2 fileListMember;
    
    private FileListAdapter adapter;

    private PullToRefreshContainer refreshContainer;

    private PullToRefreshListView listView;

    private ViewStub emptyViewStub;

    private TextView titleView;

    private View headerView;
    
    private ImageView iconView;

    private View emptyView;

    private ActionModeHost activityListener;

    /**
     * Stack of FileItem folders whose bottom entry is a root item with fileId "0". The list member
     * and the path navigator receive this same stack.
     */
    private Stack directoryStack;

    private ToolbarHost toolbarEvent;
    
    /**
     * Only changes visibility when it differs, so repeated calls do nothing.
     */
    private void showEmptyView() {
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The action-mode host is optional; it is left null when the activity does not implement
        // ActionModeHost.
        if (activity instanceof ActionModeHost) {
            activityListener = (ActionModeHost) activity;
        }
        
        Fragment parent = getParentFragment();
        // A nested fragment takes its toolbar host from the parent fragment; otherwise the
        // activity must provide it, or attach fails with a ClassCastException naming both.
        Object parent2 = parent != null ? parent : activity;
        
        try {
            ToolbarHost v = (ToolbarHost) parent2;
            toolbarEvent = v;
        } catch (ClassCastException e) {
            String str = activity.toString();
            if (parent != null) {
                str += " or " + parent.toString();
            }
            throw new ClassCastException(str + " must implement ToolbarEvent");
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group and folder stack must be restored first, because setupComponents hands them to
        // the members it creates.
        restoreState(savedInstanceState);
        setupComponents(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (directoryMember != null) {
            // Closes the navigator's popup before the fragment goes away.
            directoryMember.dismissPopup();
        }
        super.onDestroy();
    }
    
    private void restoreState(Bundle savedInstanceState) {
        // Arguments give the group and source type; saved state then overrides the group and
        // restores the folder stack.
        Bundle args = getArguments();
        
        if (args != null) {
            groupInfo = (GroupInfo) args
                    .getSerializable("GROUPINFO_ARGUMENT");
            fromGroupType = args.getString("key_from_group_type");
        }
        
        if (savedInstanceState != null) {
            groupInfo = (GroupInfo) savedInstanceState
                    .getSerializable("GROUPINFO_ARGUMENT");
            directoryStack = new Stack();
            directoryStack.addAll((Collection) savedInstanceState.getSerializable("parent_stack"));
        }
        
        if (groupInfo != null) {
            // A known group with no saved stack starts at its root: an item carrying the group id
            // and fileId "0".
            if (directoryStack == null) {
                directoryStack = new Stack();
                FileItem navigateItem = new FileItem(null, 0L,
                        null, 0L, 0L, null, null, groupInfo.groupId, 0L, 
                        null, "0", 
                        null, null, 0L, null);
                if (directoryStack.isEmpty()) {
                    directoryStack.push(navigateItem);
                }
            }
        } else if ("value_from_group_type_persional_space".equals(fromGroupType)) {
            // Personal space with no group yet: starts with an empty stack and submits the
            // root-listing task. This runs before setupComponents, but the views already exist
            // from onCreateView.
            directoryStack = new Stack();
            loadRootFiles();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        
        // Uses the same keys that restoreState reads back.
        savedInstanceState.putString("key_from_group_type", fromGroupType);

        if (groupInfo != null) {
            savedInstanceState.putSerializable("GROUPINFO_ARGUMENT",
                    groupInfo);
        }
        if (directoryStack != null) {
            savedInstanceState.putSerializable("parent_stack", directoryStack);
        }
        if (fileListMember != null) {
            fileListMember.saveState(savedInstanceState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Relies on setupComponents having created the list member.
        fileListMember.setCursorEnabled(false);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflateView(inflater, container);
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        
        View rootView =
                inflater.inflate(R.layout.fragment_holo_filelist, container, false);

        refreshContainer = (PullToRefreshContainer) rootView
                .findViewById(R.id.file_container);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.file_list);
        // Needs toolbarEvent, which onAttach sets before onCreateView runs.
        listView.attachLayout(toolbarEvent.getToolbarLayout());

        View footerView = inflater.inflate(R.layout.file_list_holo_footer, listView, false);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);

        emptyViewStub = (ViewStub) rootView.findViewById(R.id.file_empty_view);
        titleView = (TextView) rootView.findViewById(R.id.file_diretory);
        headerView = rootView.findViewById(R.id.file_list_top_bar);
        iconView = (ImageView) rootView.findViewById(R.id.file_back);
        refreshContainer.setOnRefreshListener(this);
        
        // Shared error view; its refresh button goes through onClick to onRefresh.
        emptyView = rootView.findViewById(R.id.error_common);
        ((Button) emptyView.findViewById(R.id.btn_refresh))
                .setOnClickListener(this);
        
        return rootView;
    }
    
    private void setupComponents(Bundle savedInstanceState) {
        
        // This fragment is both the owner and the listener of the task manager, so results come
        // back through onTaskFailure.
        taskManager = InteractTaskManager.getInstance(this, this);
        
        BackupSwitchMember switchMember = new BackupSwitchMember(iconView);
        
        adapter = new FileListAdapter(getActivity(), new ArrayList<FileItem>());
        
        fileListMember = new FileListFragment2(listView, refreshContainer, this,
                emptyViewStub, directoryStack, adapter, 
                false, groupInfo, taskManager,
                "file_task_tag", true);
        fileListMember.setBatchListener(activityListener);
        fileListMember.setToolbar(toolbarEvent);
        fileListMember.restoreState(savedInstanceState);
        
        directoryMember = new PathNavigator(getActivity(), titleView, directoryStack,
                headerView);
        
        // Member names here must match the ones FileListEventDispatcher looks up.
        FileListEventDispatcher manager = new FileListEventDispatcher();
        manager.attachMember("file_directory", directoryMember);
        manager.attachMember("fileBackUpMember", switchMember);
        manager.attachMember("file_list_member", fileListMember);
    }

    private void loadRootFiles() {
        // With a group already known there is nothing to fetch, so pull-to-refresh is turned off.
        if (groupInfo == null) {
            startPersonalSpaceTask();
        } else {
            refreshContainer.setPullEnabled(false);
        }
    }

    private void startPersonalSpaceTask() {
        if (!personalTaskStarted) {
            
            InteractTaskManager taskManager = InteractTaskManager.getInstance(
                    this, this);
            
            ListRootTask personalSpaceFileTask =
                    new ListRootTask();
            
            // The result comes back under this tag and is routed to onPersonalSpaceTaskDone.
            taskManager.submit(getActivity(), "task_name_personal_space_file",
                    personalSpaceFileTask, true);

            personalTaskStarted = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_refresh:
            onRefresh();
            break;
        }
    }
    
    /**
     * Left empty; completion handling happens in onTaskFailure, which treats a null failure as a
     * normal result.
     */
    @Override
    public void onTaskSuccess(String tag, BackgroundTask task, Object payload) {

    }

    @Override
    public void onTaskFailure(String tag, BackgroundTask task,
            Throwable failure, Object payload) {

        // Routes by task tag; each handler checks failure, cancellation and the ApiResult itself.
        if ("task_name_personal_space_file".equals(tag)) {
            onPersonalSpaceTaskDone(task, failure, (ApiResult) payload);
        } else if ("FileListFragmentTask".equals(tag)) {
            
            if (fileListMember != null) {
                // taskFailed keeps the member's verdict; when it is false, the error view is
                // shown.
                taskFailed = fileListMember.onListTaskDone(tag, task, failure, (ApiResult) payload);
            }
            
            if (!taskFailed) {
                showEmptyView();
            }
            
        } else if ("delete".equals(tag)) {
            if (fileListMember != null) {
                fileListMember.onDeleteTaskDone(tag, task, failure, (ApiResult) payload);
            }
        } else if ("rename_file_task".equals(tag)) {
            if (fileListMember != null) {
                fileListMember.onRenameTaskDone((RenameTask) task, failure, (ApiResult) payload);
            }
        }
    }

    private void onPersonalSpaceTaskDone(BackgroundTask task, Throwable failure,
            ApiResult result) {

        // Stays false on any path other than an OK, uncancelled result.
        boolean handled = false;

        if (failure != null) {
            showCrouton(ErrorMessages.getErrorMessage(failure), 0);
        } else {
            if (!task.isCancelled()) {
                if (result != null) {
                    if (result.isOk()) {
                        // On success the group is saved for the current user, a new stack is
                        // seeded with the root item (fileId "0"), and the list member gets the
                        // stack and group before it refreshes.
                        groupInfo = (GroupInfo) result.data;
                        PersonalSpaceHelper helper1 = new PersonalSpaceHelper(
                                getActivity());
                        AppPreferences helper2 = new AppPreferences(
                                QingApp.getInstance());
                        helper1.insertPersonalSpaceInfo(groupInfo,
                                helper2.getUserId());
                        directoryStack = new Stack<FileItem>();
                        FileItem navigateItem = new FileItem(null, 0L, null,
                                0L, 0L, null, null, groupInfo.groupId, 0L, 
                                null, "0", null, null, 0L, null);
                        if (directoryStack.isEmpty()) {
                            directoryStack.push(navigateItem);
                        }
                        fileListMember.setFolderStack(directoryStack);
                        fileListMember.setGroup(groupInfo);
                        fileListMember.refreshFiles();
                        handled = true;
                    } else {
                        showCrouton(result.msg, 0);
                    }
                }
            }
        }

        if (!handled) {
            // Failure, cancellation, a null result or a non-OK result all turn off
            // pull-to-refresh.
            refreshContainer.setPullEnabled(false);
        }

        // Cleared on every path so that a refresh can submit the task again.
        personalTaskStarted = false;
        
        // The error view is shown only when this task was not handled and the last list task did
        // not set taskFailed.
        if (!handled && !taskFailed) {
            showEmptyView();
        }
    }
    
    public String getCurrentFolderId() {
        
        String parentId = null;

        // The top of the stack is the open folder; at the root this gives "0", and it gives null
        // with no stack or an empty one.
        if (directoryStack != null && !directoryStack.isEmpty()) {
            parentId = ((FileItem) directoryStack.peek()).fileId;
        }
        return parentId;
    }
    
    public Stack getFolderStack() {
        return directoryStack;
    }

    @Override
    public void onRefresh() {
        // Without a group this retries the personal-space fetch; with one it reloads the current
        // folder.
        hideEmptyView();
        if (groupInfo == null) {
            loadRootFiles();
        } else {
            if (fileListMember != null) {
                fileListMember.refreshFiles();
            }
        }
    }
    
    @Override
    public void refresh() {
        if (fileListMember != null) {
            // Shows the refresh indicator before reloading, since this call does not come from a
            // pull gesture.
            fileListMember.setRefreshing(true);
            fileListMember.refreshFiles();
        }
    }

    @Override
    protected boolean hasBackAction() {
        boolean result = true;

        if (fileListMember != null) {
            // Order matters: the list member gets the first chance to consume back, then the
            // fragment goes up one folder, and only at the root does the base class decide. For
            // example, a stack [root, A] goes up and returns true, while [root] falls through to
            // the base class.
            if (fileListMember.handleBackPressed()) {
                result = true;
            } else if (directoryStack != null && directoryStack.size() > 1) {
                fileListMember.navigateUp();
                result = true;
            } else {
                result = super.hasBackAction();
            }
        } else {
            result = super.hasBackAction();
        }
        return result;
    }
    
    public void sortItems(boolean isDone, int sortMode) {
        if (fileListMember != null) {
            fileListMember.sortItems(isDone, sortMode);
        }
    }
    
    public void enterFolder(FileItem navigateItem) {
        if (fileListMember != null) {
            fileListMember.enterFolder(navigateItem);
        }
    }

    public void finishActionMode() {
        if (fileListMember != null) {
           fileListMember.finishActionMode();
        }
    }
    
    @Override
    public void onDeleteConfirmed() {
        if (fileListMember != null) {
            fileListMember.deleteSelected();
        }
    }

    @Override
    public boolean onInputConfirmed(String requestTag, String input) {
        // Returns false when there is no list member to handle the rename.
        return fileListMember != null ? fileListMember.onRenameConfirmed(requestTag, input) : false;
    }

    public void closeActionMode() {
        if (fileListMember != null) {
            // Ends action mode through the member's back handling.
            fileListMember.handleBackPressed();
        }
    }
}
