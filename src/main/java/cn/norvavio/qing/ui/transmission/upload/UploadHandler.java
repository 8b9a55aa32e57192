/*
 * Carries upload groups built by UploadFragment.onFinish into showItems on the handler's looper
 * thread. The fragment is held only weakly, so a pending message doesn't keep it alive, and once
 * the fragment has been collected the message is dropped. msg.what isn't checked: each message is
 * read as a bundle holding a list under tag_msg_uploaditems.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class UploadHandler extends Handler {

    private final WeakReference activityRef;

    public UploadHandler(UploadFragment activity)
    {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        UploadFragment fragment = (UploadFragment)activityRef.get();
        if (fragment != null)
        {
            Bundle bundle = msg.getData();
            ArrayList items = (ArrayList)bundle.getSerializable("tag_msg_uploaditems");
            // Passes showToast true, so the progress bar and the sub-view state are left
            // unchanged.
            fragment.showItems(items, true);
        }
    }



}
