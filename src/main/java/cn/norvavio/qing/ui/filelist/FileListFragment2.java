/*
 * Drives a pull-to-refresh file list for one group folder, kept in items and shown through the
 * adapter. Data arrives in two stages: a local search loader delivers a cursor to onSearchResult,
 * which binds any rows and then submits a FileListTask. onListTaskDone then replaces items with
 * the server list and restarts the folder loader. The loading, loadedFromServer and pendingRefresh
 * flags decide whether refreshFiles goes to the server or back to the local loader, and the top of
 * folderStack supplies parentId. Selection mode, rename and delete run through actionMode, the
 * toolbar and background tasks whose callbacks find their loading dialogs by tag.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.sync.model.BatchResult;
import cn.norvavio.qing.sync.model.FailedEntry;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.details.DownloadHelper;
import cn.norvavio.qing.ui.quan.files.FileInfoHelper;
import cn.norvavio.qing.ui.quan.files.FileListListener;
import cn.norvavio.qing.ui.quan.files.FileSearchHelper;
import cn.norvavio.qing.ui.quan.files.OnSearchResultListener;
import cn.norvavio.qing.ui.reusable.CreateFolderTask;
import cn.norvavio.qing.ui.reusable.DeleteTask;
import cn.norvavio.qing.ui.reusable.FileListTask;
import cn.norvavio.qing.ui.reusable.InputDialogFragment;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.reusable.RenameTask;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.toolbar.ToolbarHost;
import cn.norvavio.qing.ui.toolbar.ToolbarListener;
import cn.norvavio.qing.ui.upload.FileUploadDialogFragment;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.crouton.Crouton;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

/**
 * The click, long-click and toolbar helpers read and write the package-private fields directly, so
 * those fields are state shared with them.
 */
public class FileListFragment2 extends HubMember
        implements OnItemCheckedListener, FileListListener, OnSearchResultListener {
    /**
     * Raw list of FileItem. It is replaced wholesale by bindCursor and onListTaskDone, and indexed
     * by adapter item id in the click listeners.
     */
    ArrayList items;
    Fragment hostFragment;
    Context context;
    PullToRefreshListView listView;
    PullToRefreshContainer refreshContainer;
    FileItemAdapter adapter;
    private String ownerId;
    private FileInfoHelper folderLoader;
    private FileSearchHelper fileLoader;
    /**
     * Set after a successful server load and cleared by onFileListLoaded; while true, refreshFiles
     * goes straight to the server.
     */
    private boolean loadedFromServer = false;
    /**
     * True while a list request is out; refreshFiles, enterFolder and navigateUp do nothing until
     * setLoading(false).
     */
    private boolean loading = false;
    private FileListTask currentTask; // get file list from server
    private Crouton messageView;
    private String parentId;
    private CountdownTimer refreshThrottle;
    private WeakPageHandler refreshHandler;
    private View emptyView;
    private ViewStub emptyStub;
    private boolean emptyViewInflated = false;
    private boolean folderMode = false;
    /**
     * Maps file id to name for the last delete batch, so failures reported by id can be shown by
     * name.
     */
    private HashMap fileIds;
    /**
     * The top entry is the folder being shown; its id becomes parentId.
     */
    private Stack folderStack;
    /**
     * When false, onSearchResult ignores loader cursors; createFolder clears it until
     * onCreateFolderDone.
     */
    private boolean cursorEnabled = true;
    private InteractTaskManager taskManager;
    private GroupInfo group;
    private HashSet excludedExtensions;
    /**
     * Set when a non-empty cursor was bound, and folded into the return value of onListTaskDone.
     */
    private boolean dataChanged = false;
    /**
     * Set through setRefreshing; while true, refreshFiles fetches from the server instead of the
     * local loader.
     */
    private boolean pendingRefresh = false;
    private boolean longPressEnabled = false;
    /**
     * True once every item is checked; kept in step with the check_all toolbar item.
     */
    boolean allChecked = false;
    ActionMode actionMode;
    /**
     * Target of a rename; carried across recreation by saveState and restoreState.
     */
    FileItem selectedItem;
    ActionModeHost batchListener;
    ToolbarHost toolbar;
    ToolbarListener toolbarListener = new FileToolbarCallback(this);

    public FileListFragment2(PullToRefreshListView listView, PullToRefreshContainer refreshContainer,
                             Fragment fragment, ViewStub emptyStub, Stack folderStack,
                             FileItemAdapter adapter, boolean folderMode, GroupInfo group,
                             InteractTaskManager taskManager, String ownerId, boolean longPressEnabled) {
        // The call order below matters. initData sets parentId from folderStack before initLoaders
        // hands it to the search loader, and it creates items before any click listener can read
        // it.
        this.listView = listView;
        this.refreshContainer = refreshContainer;
        this.hostFragment = fragment;
        this.emptyStub = emptyStub;
        this.context = fragment.getActivity();
        this.folderStack = folderStack;
        this.adapter = adapter;
        this.folderMode = folderMode;
        this.group = group;
        this.taskManager = taskManager;
        this.ownerId = ownerId;
        this.longPressEnabled = longPressEnabled;
        setupRefresh();
        initData();
        initLoaders();
    }

    public void setToolbar(ToolbarHost toolbar) {
        this.toolbar = toolbar;
    }

    public void setBatchListener(ActionModeHost h) {
        batchListener = h;
    }

    private void setupRefresh() {
        // Makes the list the container's pull child and shows the refresh indicator at once,
        // before any data arrives.
        refreshContainer.setPullToRefreshChild(listView);
        refreshContainer.startRefresh();
    }

    private void initLoaders() {
        // 地址重建时，移除此前的dialog
        BaseFragmentActivity dialog = (BaseFragmentActivity) hostFragment.getChildFragmentManager()
                .findFragmentByTag("delete_files_dlg");
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = (BaseFragmentActivity) hostFragment.getChildFragmentManager().findFragmentByTag("rename_dlg");
        if (dialog != null) {
            dialog.dismiss();
        }

        // Wires the adapter, click listeners and both loaders, then starts loaders 4 and 1. When a
        // loader with that id already exists, restartLoader discards it so a fresh one is built
        // around the new helper.
        refreshHandler = new WeakPageHandler(refreshContainer, this);
        refreshThrottle = new CountdownTimer(800L);
        folderLoader = new FileInfoHelper(context, ownerId);
        fileLoader = new FileSearchHelper(context, ownerId);
        // Only a FileListAdapter reports checkbox changes back to onItemChecked.
        if (adapter instanceof FileListAdapter) {
            ((FileListAdapter) adapter).setOnItemCheckedListener(this);
        }
        listView.setAdapter(adapter);
        if (this.longPressEnabled) {
            listView.setOnItemLongClickListener(new FileLongClickListener(this));
        }
        listView.setOnItemClickListener(new FileItemClickListener(this));
        folderLoader.setListener(this);
        fileLoader.setListener(this);
        // The group id is passed as the keyword and parentId as the group id, the same pairing
        // refreshFiles uses.
        if (group != null) {
            fileLoader.setKeyword(group.groupId);
        }
        if (parentId != null) {
            fileLoader.setGroupId(parentId);
        }
        if (hostFragment.getLoaderManager().getLoader(4) == null) {
            hostFragment.getLoaderManager().initLoader(4, null, folderLoader);
        } else {
            hostFragment.getLoaderManager().restartLoader(4, null, folderLoader);
        }
        if (hostFragment.getLoaderManager().getLoader(1) == null) {
            hostFragment.getLoaderManager().initLoader(1, null, fileLoader);
        } else {
            hostFragment.getLoaderManager().restartLoader(1, null, fileLoader);
        }
        // Starts the throttle window whose remaining time onSearchResult uses to delay its handler
        // message.
        refreshThrottle.start();
    }

    private void initData() {
        fileIds = new HashMap();

        // Excluded extensions are loaded into a set for lookup by isNotExcluded when the rename
        // dialog is built.
        String[] exts = context.getResources().getStringArray(R.array.excluded_extensions);
        excludedExtensions = new HashSet(exts.length);
        Collections.addAll(excludedExtensions, exts);

        items = new ArrayList();
        if (folderStack != null && !folderStack.isEmpty()) {
            setParentId(((FileItem) folderStack.peek()).id); // keep parentId valid
        }
    }

    public void setParentId(String id) {
        parentId = id;
    }

    /**
     * Requests a reload unless one is running or the hub or group is missing. After a server load,
     * or after a delete that set pendingRefresh, it fetches from the server directly. Otherwise it
     * restarts the local search loader, whose cursor callback then triggers the server fetch
     * itself.
     */
    public void refreshFiles() {
        if (loading || hub == null || group == null) {
            return;
        }

        updateBackupFlags();
        setCursorEnabled(true);
        refreshContainer.startRefresh();

        if (loadedFromServer || pendingRefresh) {
            startFileTask(); // Load from server
        } else {
            // The loader is stopped, re-keyed to the current group and parentId, and started
            // again, so the next cursor reflects the current folder.
            fileLoader.stopLoading();
            fileLoader.setKeyword(getGroup().groupId);
            fileLoader.setGroupId(parentId);
            fileLoader.startLoading();
            // Cleared so onListTaskDone only reports a data change from a cursor bound during this
            // refresh.
            dataChanged = false;
            refreshThrottle.start();
        }
    }

    /**
     * Submits a server list request for parentId under the tag FileListFragmentTask, which
     * onSearchResult also uses to find a running request. folderMode picks the folder-only
     * arguments instead of the all-files ones, and loading stays true until onListTaskDone calls
     * setLoading(false).
     */
    public void startFileTask() {
        if (!folderMode) {
            currentTask = new FileListTask(getGroup(), parentId, 0L, 1000L, "all", "rootall",
                    getSortField());
        } else {
            currentTask = new FileListTask(getGroup(), parentId, 0L, 1000L, "folder", "rootfolder",
                    getSortField());
        }
        taskManager.submit(context, "FileListFragmentTask", currentTask, true);
        loading = true;
    }

    public void updateBackupFlags() {
        // hub comes from HubMember; these two members are notified on every refresh, cursor bind
        // and successful server load.
        hub.notifyMember("fileBackUpMember", 3);
        hub.notifyMember("file_directory", 3);
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (!emptyViewInflated) {
            emptyView = emptyStub.inflate();
            emptyViewInflated = true;
        }
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onFileListLoaded(Loader loader, ArrayList items) {
        loadedFromServer = false;
    }

    private int getSortType() {
        return new AppPreferences(context).getFileSortType();
    }

    private String getSortField() {
        // Maps the saved sort type to a server field: 0 gives fname, 1 gives mtime, 2 gives fsize,
        // and any other value falls back to fname.
        int option = getSortType();
        String field = "fname";
        switch (option) {
            case 0:
                field = "fname";
                break;
            case 1:
                field = "mtime";
                break;
            case 2:
                field = "fsize";
                break;
        }
        return field;
    }

    /**
     * Receives the local cursor, and is ignored while no group is set or cursorEnabled is false. A
     * non-empty cursor replaces items at once and schedules the refresh handler. In every case a
     * server request follows, reusing the task already registered under FileListFragmentTask if
     * there is one.
     */
    public void onSearchResult(Loader loader, Cursor cursor) {
        if (getGroup() == null || !cursorEnabled) {
            return;
        }

        MemberHub h = hub;

        // Bind file list
        if (cursor != null && cursor.getCount() > 0) {
            bindCursor(cursor);
            adapter.setItems(items);
            updateBackupFlags();
            h.notifyMember("file_directory", 4);
            dataChanged = true;
            // The throttle is paused and the handler message is delayed by whatever time it
            // reports as remaining, so the message is not handled before that window ends.
            refreshThrottle.pause();
            Message msg = new Message();
            msg.obj = false;
            refreshHandler.sendMessageDelayed(msg, refreshThrottle.remainingMillis());
        }

        // An empty cursor leaves items as they were but still reaches this server request.
        currentTask = (FileListTask) taskManager.getTask("FileListFragmentTask");
        if (currentTask == null) {
            if (!folderMode) {
                currentTask = new FileListTask(getGroup(), parentId, 0L, 1000L, "all", "rootall",
                        getSortField());
            } else {
                currentTask = new FileListTask(getGroup(), parentId, 0L, 1000L, "folder", "rootfolder",
                        getSortField());
            }
        }
        taskManager.submit(context, "FileListFragmentTask", currentTask, true);
        loading = true;
    }

    void setLoading(boolean b) {
        loading = b;
    }

    /**
     * Replaces items with the cursor rows, looking columns up by name. The cursor is read from its
     * first row onward.
     */
    private void bindCursor(Cursor cursor) {
        // Cleared first so rows from the previous folder never mix with this cursor's rows.
        items.clear();
        FileItem item;
        String fsha;
        long ctime;
        String parent;
        long fsize;
        long fver;
        String userid;
        String ftype;
        String fname;
        long mtime;
        String groupid;
        String fileid;
        String userNickName;
        String storid;
        long remarkcount;
        String thumbnail;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            fsha = cursor.getString(cursor.getColumnIndex("fsha"));
            ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
            parent = cursor.getString(cursor.getColumnIndex("parent"));
            fsize = cursor.getLong(cursor.getColumnIndex("fsize"));
            fver = cursor.getLong(cursor.getColumnIndex("fver"));
            userid = cursor.getString(cursor.getColumnIndex("userid"));
            ftype = cursor.getString(cursor.getColumnIndex("ftype"));
            fname = cursor.getString(cursor.getColumnIndex("fname"));
            mtime = cursor.getLong(cursor.getColumnIndex("mtime"));
            groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            fileid = cursor.getString(cursor.getColumnIndex("fileid"));
            userNickName = cursor.getString(cursor.getColumnIndex("user_nickname"));
            storid = cursor.getString(cursor.getColumnIndex("storid"));
            remarkcount = cursor.getLong(cursor.getColumnIndex("remarkcount"));
            thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            item = new FileItem(fsha, ctime, parent, fsize, fver, userid, ftype, fname,
                    mtime, groupid, fileid, userNickName, storid, remarkcount, thumbnail);
            items.add(item);
            sortItems(true, getSortType()); // 升序
        }
    }

    /**
     * Handles the server list result. On success, items become the server list, sorted ascending
     * by the saved sort type, and the folder loader restarts with that list as its type filter;
     * loadedFromServer then sends the next refresh to the server. Errors and rejected results show
     * a message and leave items unchanged.
     */
    public boolean onListTaskDone(String tag, BackgroundTask task, Throwable e,
                                  ApiResult result) {
        boolean done = false;
        // Done before the result is checked, so an empty list shows the placeholder whether or not
        // the load succeeded.
        showEmptyView();
        setRefreshing(false);

        if (e != null) {
            // Errors go to the host's crouton when the host is a BaseFragment, else to messageView
            // if one is set; otherwise nothing is shown. The other task callbacks follow the same
            // rule.
            if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(ErrorMessages.getErrorMessage(e), 0);
            } else if (messageView != null) {
                messageView.show(ErrorMessages.getErrorMessage(e), 0);
            }
        } else if (task.isCancelled()) {
            done = false;
        } else if (result != null) {
            if (result.isOk()) {
                hub.notifyMember("file_directory", 4);
                items.clear();
                items.addAll((Collection) result.data);
                sortItems(true, getSortType()); // 升序
                adapter.setItems(items);
                updateBackupFlags();
                if (group != null) {
                    folderLoader.stopLoading();
                    folderLoader.setTypeFilter(items);
                    folderLoader.setParentId(parentId);
                    folderLoader.setGroupId(group.groupId);
                    folderLoader.startLoading();
                    loadedFromServer = true;
                }
                done = true;
            } else if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(result.msg, 0);
            } else if (messageView != null) {
                messageView.show(result.msg, 0);
            }
        }
        // Cleared on every outcome, including cancellation, so refreshFiles and folder navigation
        // accept requests again.
        setLoading(false);
        refreshContainer.finishRefresh(done);
        // Non-short-circuit or, so both flags are read. For example, a failed server load after a
        // bound cursor still returns true.
        return done | dataChanged;
    }

    /**
     * Ignored while a load is running, so rapid taps cannot start overlapping fetches. The item is
     * pushed only when the stack already holds an entry, and parentId is set either way before
     * reloading.
     */
    public void enterFolder(FileItem item) {
        if (loading) {
            return;
        }
        if (!folderStack.isEmpty()) {
            folderStack.push(item);
        }
        setParentId(item.id);
        refreshFiles();
    }

    /**
     * Pops back one level but never below the last entry: with root, A, B on the stack it pops B
     * and reloads A. At one entry, a host that is an upload dialog is dismissed instead.
     */
    public void navigateUp() {
        if (loading) {
            return;
        }
        if (folderStack.size() > 1) {
            folderStack.pop();
            setParentId(((FileItem) folderStack.peek()).id);
            refreshFiles();
        } else if (hostFragment instanceof FileUploadDialogFragment) {
            ((FileUploadDialogFragment) hostFragment).dismiss();
        }
    }

    void openDetails(FileItem item) {
        Intent intent = DetailsActivity.newCardIntent(context, item.id, "file", item.name);
        context.startActivity(intent);
    }

    public Stack getFolderStack() {
        return folderStack;
    }

    public void setFolderStack(Stack s) {
        // Stack.peek throws EmptyStackException on an empty stack, so the stack passed in must
        // hold at least one folder.
        folderStack = s;
        setParentId(((FileItem) folderStack.peek()).id);
    }

    public void setMessageView(Crouton crouton) {
        messageView = crouton;
    }

    /**
     * getGroup and setGroup share the instance lock.
     */
    public synchronized GroupInfo getGroup() {
        return group;
    }

    public synchronized void setGroup(GroupInfo group) {
        this.group = group;
    }

    public void setCursorEnabled(boolean enabled) {
        cursorEnabled = enabled;
    }

    // Create folder
    public void createFolder(String name) {
        // Null or blank names, after trimming, are rejected with a message and no task is sent.
        if (name == null || TextUtils.isEmpty(name.trim())) {
            if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(R.string.sys_workgroup_invalid_name, 0);
            } else if (messageView != null) {
                messageView.show(R.string.sys_workgroup_invalid_name, 0);
            }
            return;
        }
        // group must be set here. Cursor handling is turned off below so loader cursors cannot
        // trigger list reloads until onCreateFolderDone.
        CreateFolderTask task = new CreateFolderTask(group.groupId, parentId, name);
        taskManager.submit(context, "createFolderTask", task, true);
        refreshContainer.startRefresh();
        setCursorEnabled(false);
    }

    /**
     * Re-enables cursor handling and clears loading first; the clear is needed because enterFolder
     * does nothing while loading is true. On success it opens the new folder, whose refresh then
     * runs the indicator. An "exist" result gets its own message, and every failure or
     * cancellation ends the indicator as not done.
     */
    public void onCreateFolderDone(String tag, BackgroundTask task, Throwable e,
                                   ApiResult result) {
        boolean done = false;
        setCursorEnabled(true);
        setLoading(false);

        if (e != null) {
            if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(ErrorMessages.getErrorMessage(e), 0);
            } else if (messageView != null) {
                messageView.show(ErrorMessages.getErrorMessage(e), 0);
            }
        } else if (task.isCancelled()) {
            done = false;
        } else if (result != null) {
            if (result.isOk()) {
                FileItem item = (FileItem) result.data;
                enterFolder(item);
                done = true;
            } else if ("exist".equals(result.result)) {
                if (hostFragment instanceof BaseFragment) {
                    ((BaseFragment) hostFragment).showCrouton(
                            R.string.cr_upload_create_folder_exist, 0);
                } else if (messageView != null) {
                    messageView.show(R.string.cr_upload_create_folder_exist, 0);
                }
            } else if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(result.msg, 0);
            } else if (messageView != null) {
                messageView.show(result.msg, 0);
            }
        }
        if (!done) {
            refreshContainer.finishRefresh(false);
        }
    }

    void showRenameDialog(String s) {
        // Builds the rename dialog with a selection from 0 to end. For report.pdf the dot is at 6.
        // If .pdf is in excludedExtensions, the selection stops at 6 and covers report; otherwise
        // end becomes 10 and covers the whole name.
        int end = s.lastIndexOf(".");
        if (end > 0 && isNotExcluded(s.substring(end))) {
            end = s.length();
        }
        InputDialogFragment renameDialog =
                InputDialogFragment.newInstance(context.getString(R.string.sys_rename), s, 0, end);
        // The tag rename_dlg is what onRenameConfirmed checks and what initLoaders dismisses on
        // recreation.
        renameDialog.show(hostFragment.getChildFragmentManager(), "rename_dlg");
    }

    private boolean isNotExcluded(String ext) {
        // The extension passed in keeps its leading dot, so set entries match only when written
        // the same way.
        return !excludedExtensions.contains(ext);
    }

    /**
     * Collects the checked items' ids and the folder path, and records id-to-name pairs for
     * failure reporting. It then leaves selection mode, shows a loading dialog under tag delete
     * (which onDeleteTaskDone dismisses), and submits the delete task.
     */
    public void deleteSelected() {
        ArrayList<FileItem> list = ((FileListAdapter) adapter).getCheckedItems();
        // This local array shadows the fileIds map field; this.fileIds below is the map.
        String[] fileIds = new String[list.size()];
        String groupId = group.groupId;
        String parentId = this.parentId;
        // paths[i] is the id of folderStack element i, so paths[0] is the bottom of the stack and
        // the last entry is the current folder.
        String[] paths = new String[folderStack.size()];
        for (int i = paths.length - 1; i >= 0; i--) {
            paths[i] = ((FileItem) folderStack.get(i)).id;
        }
        this.fileIds.clear();
        for (int i = 0; i < list.size(); i++) {
            fileIds[i] = list.get(i).id;
            this.fileIds.put(list.get(i).id, list.get(i).name);
        }
        actionMode.finish(); // leave check mode
        LoadingDialog dlg = LoadingDialog.newInstance(context.getString(R.string.ck_deleting));
        dlg.show(hostFragment.getChildFragmentManager(), "delete");
        DeleteTask task = new DeleteTask(fileIds, groupId, parentId, paths);
        taskManager.submit(context, "delete", task, true);
    }

    @Override
    public void onItemChecked(CompoundButton compoundButton, boolean isChecked) {
        int count = ((FileListAdapter) adapter).getCheckedCount();
        if (actionMode != null) {
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
                if (count > 1) {
                    toolbar.setItemChecked("edit", false);
                } else {
                    toolbar.setItemChecked("edit", true);
                }
                if (count == items.size()) {
                    toolbar.setItemEnabled("check_all", false);
                    allChecked = true;
                } else {
                    toolbar.setItemEnabled("check_all", true);
                    allChecked = false;
                }
            }
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Acts only for the rename_dlg tag, and selectedItem must already be set. Blank names, and
     * names equal to the current one, get a toast and no task. Returns true only when the rename
     * task starts under rename_file_task, the tag onRenameTaskDone uses to dismiss the loading
     * dialog.
     */
    public boolean onRenameConfirmed(String tag, String name) {
        boolean done = false;
        if ("rename_dlg".equals(tag)) {
            if (name == null || TextUtils.isEmpty(name.trim())) {
                UiHelper.showToast(R.string.sys_new_name);
                return done;
            }
            // 比较新旧名字
            String oldName = selectedItem.name;
            // An exact, case-sensitive comparison, so a change in letter case alone counts as a
            // new name.
            if (oldName.equals(name)) {
                UiHelper.showToast(R.string.sys_same_name);
            } else {
                if (actionMode != null) actionMode.finish();
                LoadingDialog dlg = LoadingDialog.newInstance(context.getString(R.string.comp_renaming));
                dlg.show(hostFragment.getChildFragmentManager(), "rename_file_task");
                DownloadHelper.startRenameTask(context, taskManager, "rename_file_task",
                        selectedItem.id, name, oldName);
                done = true;
            }
        }
        return done;
    }

    public void sortItems(boolean ascending, int option) {
        // ItemComparator receives the direction and the sort option, and the sorted list is pushed
        // to the adapter each time.
        Collections.sort(items, new ItemComparator(ascending, option));
        adapter.setItems(items);
    }

    public void saveState(Bundle outState) {
        // Only selectedItem is saved, under select_item_tag, so a pending rename survives
        // recreation; restoreState reads the same key.
        if (selectedItem != null) { // 选中item
            outState.putSerializable("select_item_tag", selectedItem);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedItem = (FileItem) savedInstanceState
                    .getSerializable("select_item_tag");
        }
    }

    /**
     * Dismisses the delete dialog and clears loading, then reports the outcome. Success, a missing
     * file and permission failures set pendingRefresh and start the indicator, so the next
     * refreshFiles fetches from the server. Any other failure only shows result.msg.
     */
    public void onDeleteTaskDone(String tag, BackgroundTask task, Throwable e,
                                 ApiResult result) {
        LoadingDialog dlg = (LoadingDialog) hostFragment.getChildFragmentManager().findFragmentByTag("delete");
        if (dlg != null) dlg.dismiss();
        setLoading(false);
        if (e != null) {
            if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(ErrorMessages.getErrorMessage(e), 0);
            } else if (messageView != null) {
                messageView.show(ErrorMessages.getErrorMessage(e), 0);
            }
        } else if (task.isCancelled()) {
            // nop
        } else if (result != null) {
            if (result.isOk()) {
                if (hostFragment instanceof BaseFragment) {
                    ((BaseFragment) hostFragment).showCrouton(R.string.ck_delete_ok, 1);
                } else if (messageView != null) {
                    messageView.show(R.string.ck_delete_ok, 1);
                }
                setRefreshing(true);
                refreshContainer.startRefresh();
            } else if ("PermissionDenied".equalsIgnoreCase(result.result)) {
                ArrayList<FailedEntry> failList =
                        ((BatchResult) result.data).failList;
                // A single fileNotExists failure is shown as a plain message. Any other failure
                // list opens FailedFilesDialogFragment with the names of the failed files.
                if (failList.size() == 1) {
                    FailedEntry entry = failList.get(0);
                    if ("fileNotExists".equalsIgnoreCase(entry.errorCode)) {
                        if (hostFragment instanceof BaseFragment) {
                            ((BaseFragment) hostFragment).showCrouton(entry.message, 0);
                        } else if (messageView != null) {
                            messageView.show(entry.message, 0);
                        }
                        setRefreshing(true);
                        refreshContainer.startRefresh();
                        // Returns early so the failure dialog below is not shown.
                        return;
                    }
                }
                FailedFilesDialogFragment dialog =
                        FailedFilesDialogFragment.newInstance(getFileIdsOf((BatchResult) result.data),
                                ((BatchResult) result.data).failList, 20);
                dialog.show(hostFragment.getChildFragmentManager(), "deleteMsgDialog");
                setRefreshing(true);
                refreshContainer.startRefresh();
            } else if ("fileNotExists".equalsIgnoreCase(result.result)) {
                if (hostFragment instanceof BaseFragment) {
                    ((BaseFragment) hostFragment).showCrouton(result.msg, 0);
                } else if (messageView != null) {
                    messageView.show(result.msg, 0);
                }
                setRefreshing(true);
                refreshContainer.startRefresh();
            } else if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(result.msg, 0);
            } else if (messageView != null) {
                messageView.show(result.msg, 0);
            }
        }
    }

    /**
     * Returns, in failure order, the name deleteSelected recorded for each failed file id; an id
     * missing from the map adds null.
     */
    private ArrayList getFileIdsOf(BatchResult result) {
        ArrayList<FailedEntry> items = result.failList;
        int count = items.size();
        ArrayList fileNames = new ArrayList(count);
        FailedEntry entry;
        String fileId;
        for (int i = 0; i < count; i++) {
            entry = items.get(i);
            fileId = entry.fileId;
            fileNames.add(fileIds.get(fileId));
        }
        return fileNames;
    }

    /**
     * Dismisses the rename_file_task dialog and reports the outcome. On success it calls
     * startFileTask directly, which skips the loading guard in refreshFiles and always asks the
     * server.
     */
    public void onRenameTaskDone(RenameTask task, Throwable e, ApiResult result) {
        LoadingDialog dlg = (LoadingDialog) hostFragment.getChildFragmentManager().findFragmentByTag("rename_file_task");
        if (dlg != null) dlg.dismiss();
        if (e != null) {
            if (hostFragment instanceof BaseFragment) {
                ((BaseFragment) hostFragment).showCrouton(ErrorMessages.getErrorMessage(e), 0);
            } else if (messageView != null) {
                messageView.show(ErrorMessages.getErrorMessage(e), 0);
            }
        } else if (task.isCancelled()) {
            // nop
        } else if (result != null) {
            if (!result.isOk()) {
                if (hostFragment instanceof BaseFragment) {
                    ((BaseFragment) hostFragment).showCrouton(result.msg, 0);
                } else if (messageView != null) {
                    messageView.show(result.msg, 0);
                }
            } else {
                if (hostFragment instanceof BaseFragment) {
                    ((BaseFragment) hostFragment).showCrouton(R.string.comp_rename_ok, 1);
                } else if (messageView != null) {
                    messageView.show(R.string.comp_rename_ok, 1);
                }
                startFileTask();
            }
        }
    }

    /**
     * Returns true when the back press closed selection mode, re-enabling the pull that the long
     * press turned off; false lets the host handle back.
     */
    public boolean handleBackPressed() {
        if (actionMode != null) {
            actionMode.finish();
            refreshContainer.setPullEnabled(true);
        } else {
            return false;
        }
        return true;
    }

    public void setRefreshing(boolean b) {
        // Only records the flag; the reload happens on the next refreshFiles.
        pendingRefresh = b;
    }
}
