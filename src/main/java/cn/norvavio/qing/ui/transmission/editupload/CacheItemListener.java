/*
 * doInBackground checks the local file, fetches remote metadata and saves the file through
 * CloudFileCache, retrying failed saves. onResult then passes the outcome to finishUpload, which
 * sets the task's state, checked flag, progress and error text, posts the matching notice and
 * stores the task with UploadEditRecordHelper. During the save, UploadProgressThrottle also writes
 * to this same task.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import android.util.Log;

import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.g.exception.ApiException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.UploadEditRecordHelper;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestType;
import cn.norvavio.qing.task.TypedRequest;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.upload.FileUtil;

import java.io.File;

/**
 * Request that uploads an edited local file back to its group (remoteName) and folder (parentId). It updates the progress
 * notice, retries, and writes a database record when done.
 */
public class CacheItemListener extends TypedRequest {

    FileTransmissionTask task;
    /**
     * One throttle serves every attempt of this request and is reset before each one.
     */
    private UploadProgressThrottle throttle = new UploadProgressThrottle(this);

    public CacheItemListener(FileTransmissionTask task) {
        super();
        type = RequestType.RequestType_edit_upload;
        this.task = task;
    }

    @Override
    protected void onResult(Object result, Throwable error) {
        // finishUpload checks for an error and for cancellation before it reads the result.
        finishUpload((Boolean)result, error);
    }

    protected Boolean uploadEditFile(String... parames) throws QingException {
        File localFile = new File(task.localPath);
        // A missing file fails before any network call, and finishUpload keeps the errorMessage
        // set here.
        if (!localFile.exists()) {
            task.errorMessage = QingApp.getInstance().getString(R.string.file_not_exist);
            return false;
        }
        // A QingException thrown here leaves the method, so its error reaches finishUpload before
        // any size check or upload runs.
        QingApi.getFileMetadata(QingApp.getSession(), task.remoteDir);
        // The notice moves to half once the metadata call returns.
        TransmissionNotifier.showProgressNotification(QingApp.getInstance(), 0.5f);

        // Too-large and empty files each fail with their own message and are never sent.
        if ((FileUtil.isLargeFile(task.localPath))) {
            task.errorMessage = QingApp.getInstance().getString(R.string.upload_edit_fail_file_size_too_large);
            return false;
        }
        if (FileUtil.isEmptyFile(task.localPath)) {
            task.errorMessage = QingApp.getInstance().getString(R.string.upload_edit_fail_file_empty);
            return false;
        }
        // A failed save is retried only while retryCount is positive and the network is up, and
        // each retry uses one count. For example, with retryCount 3 and a steady connection, the
        // fourth failure in a row is rethrown and leaves retryCount at 0; with no network, the
        // first failure is rethrown.
        while (true) {
            try {
                // Resetting makes each attempt measure its speed from zero bytes.
                throttle.reset();
                CloudFileCache.saveCloudFile(QingApp.getSession(), task.remoteName, task.parentId, localFile, throttle);
                break;
            } catch (Exception ex) {
                if (task.retryCount > 0 && ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
                    if (task.retryCount-- > 0) {
                        continue;
                    }
                }
                throw ex;
            }
        }
        return true;
    }

    protected void finishUpload(Boolean result, Throwable error) {
        // Without a session, the task is not updated, notified or recorded.
        if (!QingApp.hasSession()) {
            return;
        }
        if (task != null) {
            task.state = RequestState.RequestState_finish;
            if (error != null) {
                // error
                task.checked = false;
                task.info = new Progress(0, 0, 0).withPercent(0.0f);
                // An ApiException supplies its own detail text, and any other error is mapped by
                // ErrorMessages.
                if (error instanceof ApiException) {
                    task.errorMessage = ((ApiException)error).getDetail();
                } else {
                    task.errorMessage = ErrorMessages.getErrorMessage(error);
                }
            } else if (isCancelled()) {
                // cancelled
                task.checked = false;
                task.info = new Progress(0, 0, 0).withPercent(0.0f);
                task.errorMessage = QingApp.getInstance().getString(R.string.upload_canceled);
            } else if (result) {
                // succeeded
                task.checked = true;
                task.info = new Progress(0, 0, 0).withPercent(1.0f);
                TransmissionNotifier.showProgressNotification(QingApp.getInstance(), 1.0f);
            } else {
                // failed
                task.checked = false;
                task.info = new Progress(0, 0, 0).withPercent(0.0f);
            }

            // The state is finish from the assignment above, so this block runs for every outcome.
            if (task.state == RequestState.RequestState_finish) {
                // retryCount goes back to the constructor's 3, so a later run of this task gets a
                // full set of retries.
                task.retryCount = 3;
                TransmissionNotifier.cancelIdleNotice(QingApp.getInstance());
                // Success posts the done notice; error, cancellation and failure all post the
                // retry notice.
                if (task.checked) {
                    TransmissionNotifier.showUploadDone(QingApp.getInstance(), task);
                } else {
                    TransmissionNotifier.showEditUploadFailed(QingApp.getInstance(), task);
                    Log.d("edit_upload_task", task.errorMessage);
                }
            }
            // record upload edit file into database
            UploadEditRecordHelper helper = new UploadEditRecordHelper(QingApp.getInstance());
            helper.insertItem(task);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) throws QingException {
        // The arguments are cast to String[] and passed on; uploadEditFile works from the task
        // instead.
        return uploadEditFile((String[]) objects);
    }
}
