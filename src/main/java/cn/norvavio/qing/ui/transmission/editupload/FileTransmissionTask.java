/*
 * Serializable record of one edit-upload job: the local path and size, the remote directory, name
 * and parent folder, and its run state, retry budget, result flag and error text. taskKey is built
 * only from the local path, and conflictsWith compares only that key, so two tasks for the same
 * local file always conflict.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;

import java.io.Serializable;
import java.util.Locale;

public class FileTransmissionTask extends RequestTask implements Serializable {
    public String taskKey;

    public String remoteDir;
    public String remoteName;
    public String fileName;
    public String localPath;

    public String title;
    public long fileSize;
    public boolean paused;
    public long finishTime;
    public int flags;
    public boolean received;
    public boolean uploading;

    public long lastModified;
    public int retryCount;

    public boolean cancelled;
    public String errorMessage;

    // Kept with the record in the database (db/UploadEditRecordHelper).
    public String parentId;
    public boolean lightLink;
    public boolean hasOutlink;
    public int srcType;
    public boolean showTutorial;

    /**
     * Only priority is set here; every other field keeps its Java default, such as a null taskKey
     * and a retryCount of 0.
     */
    public FileTransmissionTask() {
        priority = 5;
    }

    public FileTransmissionTask(String remoteDir, String remoteName, String fileName, String localPath) {
        state = RequestState.RequestState_none;
        this.taskKey = buildKey(localPath);
        this.remoteDir = remoteDir;
        this.remoteName = remoteName;
        this.fileName = fileName;
        this.localPath = localPath;
        // The size is read once, when the task is built.
        fileSize = CacheManager.getFileSize(localPath);

        finishTime = 0;
        flags = 545;
        paused = false;
        received = false;
        uploading = false;
        cancelled = false;
        lastModified = 0;
        // This is the same value CacheItemListener restores after each run.
        retryCount = 3;
        priority = 5;
    }

    /**
     * For example, the local path /a/b.txt gives the key requestUploadEditItem_/a/b.txt.
     */
    static public String buildKey(String localPath) {
        return String.format(Locale.US, "%1$s_%2$s", "requestUploadEditItem", localPath);
    }

    @Override
    protected boolean conflictsWith(RequestTask other) {
        boolean conflict = false;
        if (other instanceof FileTransmissionTask) {
            FileTransmissionTask t = (FileTransmissionTask)other;
            if (taskKey.equals(t.taskKey)) {
                conflict = true;
            }
        }
        return conflict;
    }
}
