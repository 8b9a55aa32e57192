/*
 * Runs a single upload in the background through TypedRequest and records its outcome on the
 * UploadTask. doUpload rejects a missing, too large or empty file with a message and false. It
 * then sends the file with CloudFileCache.saveCloudFile, with an UploadProgressListener reporting
 * progress, and retries while retries remain and the network is up. finishUpload marks the task
 * finished and sets checked, progress and errorMessage from the result, error or cancellation. It
 * then stores the task with UploadRecordHelper and updates the transmission notification.
 */
package cn.norvavio.qing.ui.transmission.upload;

import java.io.File;

import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.g.exception.ApiException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.UploadRecordHelper;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestType;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.task.TypedRequest;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.upload.FileUtil;

/**
 * Runs one UploadTask. doInBackground returns a Boolean, and onResult passes it to finishUpload.
 */
public class UploadAsyncTask extends TypedRequest
{

    @Override
    protected Object doInBackground(Object... params)
        throws QingException
    {
        // params must be a String array or the cast throws; doUpload does not read them.
        return doUpload((String[])params);
    }
    
    @Override
	protected void onResult(Object paramResult, Throwable paramError) {
		// paramResult may be null when an error was raised; finishUpload looks at error and
		// cancellation before reading checked.
		finishUpload((Boolean)paramResult, paramError);
	}


    public UploadAsyncTask(UploadTask task)
    {
        type = RequestType.RequestType_upload;
        progressListener = new UploadProgressListener(this);
        this.task = task;
        // Cleared so the adapter shows the waiting label until doUpload passes its file checks.
        this.task.uploading = false;
    }

    protected Boolean doUpload(String params[])
        throws QingException
    {
    	// Each check returns false with a readable message; finishUpload's false branch then marks
    	// the task failed and leaves that message in place.
    	File file = new File(task.localPath);
    	if(!file.exists()){
    		task.errorMessage = QingApp.getInstance().getString(R.string.upload_file_is_not_exist);
    		return false;
    	}   		
                
    	if(FileUtil.isLargeFile(task.localPath)){
    		task.errorMessage = QingApp.getInstance().getString(R.string.upload_id_large_file);
    		return false;
    	} 
    	
    	if(FileUtil.isEmptyFile(task.localPath)){
    		task.errorMessage = QingApp.getInstance().getString(R.string.upload_file_is_empty);
    		return false;
    	} 	
    	
    	// uploading is set before notifyUpdate so whatever refreshes on that call already sees the
    	// flag.
    	task.uploading = true;
    	TransferTaskManager.getInstance().notifyUpdate();
    	
        for (;;){
            try {
            	if (task.retryCount <=2){
            		TransferTaskManager.getInstance().notifyUpdate();
            	}
            	
            	// lastBytes goes back to 0 so a retried attempt measures its rate from the
            	// restart, not from the failed attempt's byte count.
            	progressListener.reset();
            	CloudFileCache.saveCloudFile(QingApp.getSession(), task.remoteName, task.remoteDir, file, progressListener);
                return true;
            } catch (Exception e) {
            	// With no retries left or no network, the exception is rethrown; otherwise one
            	// retry is used and the whole file is sent again. Example: from 3 with the network
            	// up, three failures bring retryCount to 0, and a failure of the fourth attempt is
            	// rethrown.
            	if (task.retryCount <= 0 
        			|| !ConnectionUtil.isNetworkAvailable(QingApp.getInstance())){
            		throw e;
            	} else {
            		if (task.retryCount-- > 0){
            			continue;
            		} else {
            			return true;
            		}
            	}
            } 
        }
    }


    protected void finishUpload(Boolean checked, Throwable error)
    {    
        // Without a session or a task nothing is changed or stored.
        if (QingApp.hasSession() && task != null)
        {
        	task.state = RequestState.RequestState_finish;
            if (error != null)
            {
            	task.checked = false;
            	task.info = new Progress(0, 0, 0);
                if (error instanceof ApiException) {
                	task.errorMessage = ((ApiException)error).getDetail();
                } else {
                	task.errorMessage = ErrorMessages.getErrorMessage(error);
                }
            } else
            if (isCancelled()){
            	task.checked = false;
            	task.info = new Progress(0, 0, 0);
            	task.errorMessage = QingApp.getInstance().getString(R.string.action_cancel_download);
            	return;
            } else
            if (checked)
            {
            	task.checked = true;
            	task.info.percent = 100F;
            	task.finishTime = System.currentTimeMillis();
            } else
            {
            	task.checked = false;
            	task.info = new Progress(0, 0, 0);
            }
            
            // Restores the retry budget so the next run of this task starts with 3 retries again.
            task.retryCount = 3;
            
            //save record to db
            UploadRecordHelper uploader = new UploadRecordHelper(QingApp.getInstance());
            // The record is written for success and failure alike; the notification shows status
            // while unfinished uploads remain and a summary once none do.
            uploader.insertItem(task);
    		if(TransferTaskManager.getInstance().getUploadList().hasUnfinished())
    			TransmissionNotifier.showUploadStatus(QingApp.getInstance());
    		else
    			TransmissionNotifier.showUploadSummary(QingApp.getInstance());



        }
    }
    
    UploadTask task; 
    private UploadProgressListener progressListener;
}
