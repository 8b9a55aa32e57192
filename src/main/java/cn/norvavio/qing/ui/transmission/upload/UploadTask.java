/*
 * Describes one upload: the account value used as remote name, the remote directory and the local
 * path. It also holds the state, progress, error message and retry budget that UploadAdapter
 * reads. UploadAsyncTask and UploadProgressListener change those fields. Two upload tasks conflict
 * when their keys, built from account and local path, are equal.
 */
package cn.norvavio.qing.ui.transmission.upload;

import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;

import java.io.File;
import java.util.Locale;

public class UploadTask extends RequestTask
{
    public UploadTask()
    {
        uploading = false;
    }

    /**
     * A new task starts waiting, unchecked, not paused, with zero progress and 3 retries; the size
     * and time fields are read from CacheManager for localPath.
     */
    public UploadTask(String account, String remoteDir, String localPath)
    {
    	uploading = false;
        state = RequestState.RequestState_wait;
        this.taskKey = buildTaskKey(account, localPath);
        this.remoteName = account;
        this.remoteDir = remoteDir;
        fileName = extractFileName(localPath);
        this.localPath = localPath;
        checked = false;
        info = new Progress(0, 0, 0);
        fileSize = CacheManager.getLastModified(localPath);
        lastModified = CacheManager.getFileSize(localPath);
        
        retryCount = 3;
        paused = false;
    }

    @Override
	protected boolean conflictsWith(RequestTask requestTask) {
        boolean conflicted = false;
        if (requestTask instanceof UploadTask) {
        	UploadTask task = (UploadTask) requestTask;
            if (taskKey.equals(task.taskKey)) {
                conflicted = true;
            }
        }
        return conflicted;
    }
    
    private String extractFileName(String localPath)
    {
        File file = new File(localPath);
        // An existing file gives its own name; otherwise the text after the last '/' is used, e.g.
        // /sdcard/a.jpg gives a.jpg, and a path with no '/' is returned whole because lastIndexOf
        // gives -1.
        if(file.exists())
        	return file.getName();
        else
        	return localPath.substring(localPath.lastIndexOf('/')+1);
    }
    
   
    
    /**
     * Example: account u1 and localPath /sdcard/a.jpg give u1_/sdcard/a.jpg.
     */
    public static String buildTaskKey(String account, String localPath)
    {
        return String.format(Locale.US, "%1$s_%2$s", account, localPath);
    }

    public String taskKey;
    public boolean uploading;   //是否上传中

    public String errorMessage;

    public long fileSize;
    public String remoteName;
    public String remoteDir;
    /**
     * doUpload lowers this on each retried failure, and finishUpload sets it back to 3.
     */
    public int retryCount;
    public long lastModified;
    public String localPath;
    public boolean paused;
	public String fileName;
	public long finishTime;


}
