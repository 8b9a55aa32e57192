/*
 * Static helpers for the details screen's file actions: an interactive download with a progress
 * dialog, its progress updates and its finished result, a queued background download, and folder
 * and rename task submission. The string "task_download_file" ties the interactive path together.
 * It is the dialog's fragment tag, the task name submitted to InteractTaskManager, the name
 * CancelDownloadListener cancels and the name onDownloadProgress matches. startDownload shows the
 * dialog and submits an EditUploadTask, and onDownloadProgress makes the dialog determinate as
 * Progress data arrives. onDownloadFileResult records the downloaded File as a
 * FileTransmissionTask and opens it.
 */
package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.journal.StorageUtils;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.reusable.EditShowDialogFragment;
import cn.norvavio.qing.ui.reusable.UiUtils;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.FolderTask;
import cn.norvavio.qing.ui.reusable.ProgressDialogFragment;
import cn.norvavio.qing.ui.reusable.RenameTask;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.reusable.WpsLauncher;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.download.DownloadManager;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.editupload.EditUploadTask;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.editupload.TransmissionRequestStore;

import java.io.File;

public class DownloadHelper {
    public static void startDownload(FragmentActivity activity, InteractTaskManager taskManager,
            FileItem item) {
        // The editable flag is always true on this public path.
        startDownloadTask(activity, taskManager, item, true);
    }

    private static void startDownloadTask(FragmentActivity activity, InteractTaskManager taskManager,
            FileItem item, boolean editable) {
        // A null item, or an empty name, fileId, downloadUrl or serverPath, returns with no
        // dialog, no message and no task.
        if (item == null || TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.fileId)
                || TextUtils.isEmpty(item.downloadUrl) || TextUtils.isEmpty(item.serverPath)) {
            return;
        }

        // Without mounted external storage nothing is submitted; a BaseActivity host shows a
        // crouton and any other activity shows a toast, both with the same text.
        if (!StorageUtils.isExternalStorageMounted()) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showCrouton(R.string.wps_qing_sdcard_unmount, 0);
            } else {
                UiHelper.showToast(R.string.wps_qing_sdcard_unmount);
            }
            return;
        }

        // The dialog is shown before the task is submitted and stays indeterminate until
        // onDownloadProgress gets its first Progress; cancelling it cancels the task through
        // CancelDownloadListener.
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setTitle(activity.getString(R.string.wps_qing_download_title));
        dialog.setMessage(activity.getString(R.string.wps_qing_loading));
        dialog.setIndeterminate(true);
        dialog.setOnCancelListener(new CancelDownloadListener(taskManager));
        dialog.show(activity.getSupportFragmentManager(), "task_download_file");

        EditUploadTask task = new EditUploadTask(item.downloadUrl, item.serverPath,
                editable);
        taskManager.submit(activity, "task_download_file", task, true);
    }

    public static void cancelDownloadDialog(FragmentActivity activity) {
        // Looks the dialog up by the shared tag; if it is already gone, nothing happens.
        ProgressDialogFragment dialog = (ProgressDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("task_download_file");

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static boolean onDownloadProgress(FragmentActivity activity,
            String taskName, BackgroundTask task, Object data) {
        boolean handled = false;
        // Returns true for the download task name even when the dialog is no longer attached, so
        // the caller knows the event was consumed; other names return false with no effect.
        if ("task_download_file".equals(taskName)) {
            handled = true;
            // data must be a Progress: percent is narrowed to int for the bar, and scale is
            // formatted as a speed for the message.
            Progress progress = (Progress) data;
            ProgressDialogFragment dialog = (ProgressDialogFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("task_download_file");

            if (dialog != null) {
                dialog.setIndeterminate(false);
                dialog.setProgress((int) progress.percent);
                dialog.setMessage(activity.getString(
                        R.string.wps_qing_card_file_downloading_with_speed, FormatUtils.formatSpeed(progress.scale)));
            }
        }
        return handled;
    }

    public static void downloadToQueue(DetailsFragment fragment, String fileHash, String savePath, String serverPath) {
        // The assert runs only when assertions are enabled; serverPath goes into the task key and
        // the toast text.
        assert serverPath != null;

        // Storage is checked before connectivity, so when both are missing only the storage
        // message appears.
        if (!StorageUtils.isExternalStorageMounted()) {
            fragment.showCrouton(R.string.wps_qing_sdcard_unmount, 0);
        } else if (!ConnectionUtil.isConnected(QingApp.getInstance())) {
            fragment.showCrouton(fragment.getString(R.string.wps_qing_list_offline), 0);
        } else {
            DownloadManager downloadList = TransferTaskManager.getInstance().getDownloadList();

            final String key = DownloadTask2.buildTaskKey(fileHash, serverPath);

            // An already active download is not queued again; only the download notification is
            // refreshed.
            if (downloadList.containsActiveTask(key)) {
                TransmissionNotifier.cancelDownloadNotice(QingApp.getInstance());
                TransmissionNotifier.showDownloadStatus(QingApp.getInstance());
            } else {
                // An inactive task with the same key is reused with the new savePath instead of a
                // second one being added to the list.
                DownloadTask2 task = downloadList.findTask(key);
                if (task == null) {
                    task = new DownloadTask2(fileHash, savePath, serverPath);
                    downloadList.addTask(task);
                } else {
                    task.savePath = savePath;
                }

                // New and reused tasks alike are set to the wait state before they are enqueued;
                // the toast gets a duration argument of 3500.
                task.state = RequestState.RequestState_wait;
                UiHelper.showToast(fragment.getString(R.string.wps_qing_card_file_downloading, serverPath), 3500);

                TransmissionNotifier.cancelDownloadNotice(QingApp.getInstance());
                TransmissionNotifier.showDownloadStatus(QingApp.getInstance());
                TransferTaskManager.getInstance().enqueue((RequestTask) task);
            }
        }
    }

    public static void onDownloadFileResult(DetailsFragment fragment, String taskName, BackgroundTask task,
                                            Throwable e, Object data, DownloadInfo groupCard) {
        // Passes every argument unchanged to saveDownloadedFile.
        saveDownloadedFile(fragment, taskName, task, e, data, groupCard);
    }

    /**
     * Only editable downloads are handled; others return without effect. task must be an
     * EditUploadTask and data the downloaded File. groupCard supplies the ids, name, time, size and
     * light link flag.
     */
    public static void saveDownloadedFile(DetailsFragment fragment, String taskName, BackgroundTask task,
            Throwable e, Object data, DownloadInfo groupCard) {
        // Both casts throw ClassCastException if the task or the data has another type.
        EditUploadTask downloadTask = (EditUploadTask) task;
        File fileData = (File) data;
        if (downloadTask.isOpenInPlace()) {
            String localPath = fileData.getAbsolutePath();
            String filename = fileData.getName();

            TransmissionRequestStore cacheStore = TransferTaskManager.getInstance().getCacheStore();
            // The cache store is keyed by local path, so a download to a path that is already
            // recorded updates that record instead of adding another.
            FileTransmissionTask etask = cacheStore.findTask(FileTransmissionTask.buildKey(localPath));
            if (etask == null) {
                etask = new FileTransmissionTask(groupCard.fileId, groupCard.groupId,
                        groupCard.serverPath, localPath);
                cacheStore.add(etask);
            } else {
                // An existing record has its remote fields and localPath overwritten from
                // groupCard and the new file.
                etask.remoteDir = groupCard.fileId;
                etask.remoteName = groupCard.groupId;
                etask.fileName = groupCard.serverPath;
                etask.localPath = localPath;
            }
            // These fields are set on new and existing records alike; checked is reset to false
            // each time.
            etask.parentId = groupCard.parentId;
            etask.title = filename;
            etask.lastModified = groupCard.modifiedTime;
            etask.fileSize = groupCard.fileSize;
            etask.lightLink = groupCard.isLightlink;
            etask.checked = false;

            fragment.updateTransmission(etask);

            // Files that WpsLauncher supports get the edit dialog, under the same tag as the
            // download dialog; other files go to UiUtils.openFile, and a false return shows a
            // no-app crouton.
            if (WpsLauncher.isSupportedFile(new File(etask.localPath).getName())) {
                EditShowDialogFragment dialogFragment = EditShowDialogFragment.newInstance(etask);
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(),
                        "task_download_file");
            } else if (!UiUtils.openFile(fragment.getActivity(), new File(etask.localPath),
                    false, true)) {
                fragment.showCrouton(R.string.wps_qing_file_no_app_to_open, 2);
            }
        }
    }

    /**
     * Submits a FolderTask under the caller's task name, so its result reaches the caller's
     * listener under that name; unlike downloads, the last submit argument is false.
     */
    public static void startNamedTask(Context context, InteractTaskManager taskManager,
            String taskName, String cardId, String groupId) {
        FolderTask task = new FolderTask(cardId, groupId);
        taskManager.submit(context, taskName, task, false);
    }

    /**
     * Same pattern as startNamedTask, with a RenameTask that carries the new name.
     */
    public static void startRenameTask(Context context, InteractTaskManager taskManager,
            String taskName, String cardId, String groupId, String newName) {
        RenameTask task = new RenameTask(cardId, groupId, newName);
        taskManager.submit(context, taskName, task, false);
    }
}
