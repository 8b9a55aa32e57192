/*
 * Receives download lists posted by DownloadManagerFragment.onFinish and passes them to showItems
 * on the handler's thread. The fragment is held weakly.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class MessageHandler extends Handler {      
    /**
     * A weak reference lets the fragment be collected while messages are pending. Messages that
     * arrive after that are dropped.
     */
    private final WeakReference activityRef;  
  
    public MessageHandler(DownloadManagerFragment fragment) {
        activityRef = new WeakReference(fragment);  
    }    
      
    @Override  
    public void handleMessage(Message msg) {  
        super.handleMessage(msg);  
        DownloadManagerFragment fragment = (DownloadManagerFragment) activityRef.get();  
        if (fragment != null) {  
            // isFinished true refreshes the rows but leaves the button gate and the loading
            // spinner as they were.
            fragment.showItems((ArrayList) msg.getData().getSerializable("tag_msg_downloaditems"), true); 
        }  
    }  
  
}
