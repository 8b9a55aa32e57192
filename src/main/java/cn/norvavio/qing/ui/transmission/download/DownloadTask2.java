/*
 * Describes one download: the server path, the save path and local path, plus progress, downloaded
 * byte count and retry limit. Its key is built from the server path and the local path. Two
 * DownloadTask2 objects conflict when their keys are equal.
 */
package cn.norvavio.qing.ui.transmission.download;

import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;

import java.util.Locale;

public class DownloadTask2 extends RequestTask {
	 public DownloadTask2() {
     }

     /**
      * A new task starts waiting, unchecked, with zero progress and a retry limit of 3; url starts
      * as the server path.
      */
     public DownloadTask2(String serverPath, String savePath, String localPath) {
         state = RequestState.RequestState_wait;
         taskKey = buildTaskKey(serverPath, localPath);
         this.serverPath = serverPath;
         url = serverPath;
         this.savePath = savePath;
         checked = false;
         info = new Progress(0, 0, 0);
         downloadedBytes = 0;
         retryLimit = 3;
         this.localPath = localPath;
     }
     
     @Override
     protected boolean conflictsWith(RequestTask requestTask){
    	 boolean cflicts = false;
    	 if(requestTask instanceof DownloadTask2){
    		 DownloadTask2 task = (DownloadTask2)requestTask;
    		 if(taskKey.equals(task.taskKey))
    			 cflicts = true;
    	 }
    	 return cflicts;
     }


     /**
      * Joins the two parts with an underscore, e.g. /docs and a.txt give /docs_a.txt.
      */
     public static String buildTaskKey(String serverDir, String fileName){
         return String.format(Locale.US, "%1$s_%2$s", new Object[] {
             serverDir, fileName
         });
     }

     public String taskKey;
     public String serverPath;
     public String savePath;
     public long downloadedBytes;
     public int retryLimit;
     public String displayName;
     public long lastModified;
     public String url;
     public String localPath;

}
