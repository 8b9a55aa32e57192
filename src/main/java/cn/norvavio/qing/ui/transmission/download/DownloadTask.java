/*
 * Background download of one DownloadTask2. It picks and creates the target folder, fetches file
 * metadata, and opens the source through CloudFileCache. It then copies the source into a uniquely
 * named file, retrying on failure while retryLimit and the connection allow. On the result thread,
 * finishDownload records the outcome on the request, saves it to a download record table, and
 * updates the transfer notification. The request's fields are the shared state that the adapter
 * and fragment read to draw rows.
 */
package cn.norvavio.qing.ui.transmission.download;

import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.ApiException;
import cn.norvavio.qing.g.exception.CancelledException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.cache.FileUtils;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.DownloadHistoryRecordHelper;
import cn.norvavio.qing.db.DownloadRecordHelper;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.journal.MediaScanner;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestType;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.task.TypedRequest;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;

import java.io.File;
import cn.norvavio.qing.R;

public class  DownloadTask extends TypedRequest {
	/**
	 * The listener holds this task so each progress update can post results and check for
	 * cancellation.
	 */
	private DownloadProgressListener progressListener = new DownloadProgressListener(this);

	@Override
	protected void onResult(Object result, Throwable error) {
		finishDownload((ApiResult) result, error);
	}

	@Override
	protected Object doInBackground(Object[] params) throws QingException {
		return download((String[]) params);
	}

	DownloadTask2 request;
	public DownloadTask(DownloadTask2 request) {
		this.request = request;
		type = RequestType.RequestType_download;
		// This passes a fixed value to TypedRequest.setProgress.
		setProgress(600);
	}

	protected ApiResult download(String... params) throws QingException {
		File destDirFile = null;
		// An empty localPath falls back to the download folder, and the chosen path is written
		// back so later attempts reuse it.
		if (request.localPath != null && !"".equals(request.localPath)) {
			destDirFile = new File(request.localPath);
		} else {
			destDirFile = CacheManager.getDownloadDir();
			if (destDirFile == null) {
				// Failures here are returned as non-ok ApiResults with code 100, not thrown.
				// finishDownload turns their msg into the row's error text.
				return new ApiResult(100, "error", QingApp.getInstance().getString(R.string.upload_sdcard_unavailable), false);
			}
			request.localPath = destDirFile.getAbsolutePath();
		}
		if (!destDirFile.exists()) {
			if (!destDirFile.mkdirs()) {
				return new ApiResult(100, "error", QingApp.getInstance().getString(R.string.upload_sdcard_unavailable), false);
			}
		}

		ApiResult result = QingApi.getFileMetadata(QingApp.getSession(), request.url);
		if (result == null) {
			return new ApiResult(100, "error", QingApp.getInstance().getString(R.string.eUnknownError), false);
		} else if (!result.isOk()) {
			return new ApiResult(100, "error", result.msg, false);
		}
		FileItem status = (FileItem) result.data;

		if (status == null) {
			return new ApiResult(100, "error", QingApp.getInstance().getString(R.string.eUnknownError), false);
		}

		// downloadedBytes is set to the full file size before the transfer, and the finished row
		// shows this figure.
		if (request instanceof CloudDownloadTask) {
			request.downloadedBytes = ((CloudDownloadTask) request).cloudFile.size;
		} else {
			request.downloadedBytes = status.size;
		}
		request.savePath = status.name;
		request.state = RequestState.RequestState_begin;
		File destFile = null;
		// Starting from a retryLimit of 3, this loop makes up to 4 attempts. Each failure that
		// does not rethrow lowers the limit by one, and a failure with the limit at 0 rethrows.
		// The loop leaves only through break after a copy, so destFile is set below.
		do {
			try {
				// On a retry, the list is asked to refresh so the row can show the retrying text.
				if(request.retryLimit <= 2){
					TransferTaskManager.getInstance().notifyFinish();
				}
				progressListener.resetProgress();
				File srcFile;
				if (request instanceof CloudDownloadTask && !((CloudDownloadTask) request).cloudFile.historyId.equals("0")) {
					srcFile = CloudFileCache.openHistoryFile(QingApp.getSession(), ((CloudDownloadTask) request).cloudFile, status.name, progressListener);
				} else {
					srcFile = CloudFileCache.openCloudFile(QingApp.getSession(), request.url, progressListener, 0);
				}
				// The name is chosen again on each attempt, so a partial copy from an earlier
				// attempt is not overwritten.
				request.savePath = CacheManager.resolveUniqueName(destDirFile, status.name);
				destFile = new File(destDirFile, request.savePath);
				FileUtils.copyFile(srcFile, destFile);
				break;
			} catch (Exception e) {
				// A failure is rethrown when no retries remain, the device is offline, or the task
				// was cancelled. Otherwise the loop tries again.
				if (request.retryLimit <= 0 || !ConnectionUtil.isConnected(QingApp.getInstance()) || e instanceof CancelledException || isCancelled()) {
					// sneakyThrow lets checked exceptions leave a method that declares only
					// QingException, without wrapping them.
					throw sneakyThrow(e);
				}
			}
		} while (request.retryLimit-- > 0);
		// Storing the full path lets ChildClickListener open the file and the row show where it
		// was saved.
		request.displayName = destFile.getPath();
		MediaScanner mediaScanner = new MediaScanner(QingApp.getInstance());
		mediaScanner.scanFile(request.displayName, null);
		return new ApiResult(200, "ok", null, true);
	}

	protected void finishDownload(ApiResult result, Throwable error) {
		// Without a session the request is left unchanged and nothing is recorded.
		if (!QingApp.hasSession()) {
			return;
		}
		DownloadManager downloadList = TransferTaskManager.getInstance().getDownloadList();
		if (request != null) {
			// Every outcome ends in the finish state. checked tells success apart from failure.
			request.state = RequestState.RequestState_finish;
			if (error != null) {
				request.checked = false;
				request.info = new Progress(0, 0, 0);
				if (error instanceof ApiException) {
					ApiException ne = (ApiException) error;
					request.serverPath = ne.getDetail();
				} else {
					request.serverPath = ErrorMessages.getErrorMessage(error);
				}
			} else if (isCancelled()) {
				request.state = RequestState.RequestState_finish;
				request.checked = false;
				request.info = new Progress(0, 0, 0);
				request.serverPath = QingApp.getInstance().getString(R.string.download_cancelled);
				return;
			} else if (result == null) {
				request.checked = false;
				request.info = new Progress(0, 0, 0);
				request.serverPath = QingApp.getInstance().getString(R.string.eUnknownError);
			} else {
				if (result.isOk()) {
					request.checked = true;
					request.info.percent = 100;
					// lastModified is the sort key for the finished group and the time shown on
					// the row.
					request.lastModified = System.currentTimeMillis();
				} else {
					request.checked = false;
					request.info = new Progress(0, 0, 0);
					request.serverPath = result.msg;
				}
			}
			// The next run of this request starts again with three retries.
			request.retryLimit = 3;
			if (request instanceof CloudDownloadTask) {
				// History downloads and normal downloads are saved to different record tables.
				new DownloadHistoryRecordHelper(QingApp.getInstance()).insertDownloadItem((CloudDownloadTask) request);
			} else {
				new DownloadRecordHelper(QingApp.getInstance()).insertDownloadItem(request);
			}
			// The notification shows progress while other downloads remain, and a summary once
			// none are left.
			boolean isRunningNow = downloadList.hasUnfinishedTasks();
			if (isRunningNow) {
				TransmissionNotifier.showDownloadStatus(QingApp.getInstance());
			} else {
				TransmissionNotifier.showDownloadSummary(QingApp.getInstance());
			}
		}
	}

	// rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
