/*
 * Downloads one cloud file version described by a DownloadTask record. The key combines the
 * record's file id and history id with the local path. So two versions of one file get different
 * keys, and so does one version saved to two places. It conflicts only with another
 * CloudDownloadTask of the same key, while the inherited check also accepts any DownloadTask2.
 */
package cn.norvavio.qing.ui.transmission.download.cloud;

import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;

public class CloudDownloadTask extends DownloadTask2 {

	public CloudDownloadTask() {
    }

    /**
     * The key uses the version (cloud file id and history id) and localPath. serverPath only holds
     * the file name for display.
     */
    public CloudDownloadTask(DownloadTask cloudFile, String savePath, String localPath) {
        state = RequestState.RequestState_wait;
        taskKey = buildTaskKey(cloudFile, localPath);
        serverPath = cloudFile.fileName;
        // url holds the file id, not an address.
        url = cloudFile.fileId;
        this.cloudFile = cloudFile;
        this.savePath = savePath;
        checked = false;
        info = new Progress(0, 0, 0);
        downloadedBytes = 0;
        retryLimit = 3;
        this.localPath = localPath;
    }

    /**
     * Example: fileId f1, historyId 7 and localPath /x give f1_7_/x.
     */
    public static String buildTaskKey(DownloadTask cloudFile, String localPath) {
        return DownloadTask2.buildTaskKey(cloudFile.fileId + "_" + cloudFile.historyId, localPath);
    }

    @Override
    protected boolean conflictsWith(RequestTask requestTask) {
        boolean conflicted = false; 
        if (requestTask instanceof CloudDownloadTask) {
            CloudDownloadTask task = (CloudDownloadTask) requestTask;
            if (taskKey.equals(task.taskKey)) {
                conflicted = true;
            }
        }
        return conflicted;
    }

    public DownloadTask cloudFile;
}
