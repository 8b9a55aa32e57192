package cn.norvavio.qing.ui.transmission.editupload;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.l;
import android.support.v4.app.ap;
import android.util.Log;

/**
 * Loader callbacks around one loader that writes the task record; the insert result is forwarded
 * to the callback as a Boolean.
 */
public class UploadEditItemInsertHelper implements ap {
    private UploadEditItemCallback callback;
    private UploadEditItemLoader loader;

    public UploadEditItemInsertHelper(Context context) {
        loader = new UploadEditItemLoader(context);
    }

    public void setTask(FileTransmissionTask task) {
        loader.setTask(task);
    }

    @Override
    public l a(int id, Bundle args) {
        return loader;
    }

    @Override
    public void a(l loader, Object data) {
        // data is the Boolean returned by UploadEditItemLoader.
        onInsertFinished(loader, (Boolean) data);
    }

    @Override
    public void a(l loader) {

    }

    public void onInsertFinished(l loader, Boolean success) {
        if (callback != null) {
            callback.onInsertFinished(loader, success);
        }
    }

    /**
     * Without a loader it only logs an error.
     */
    public void start() {
        if (loader != null) {
            loader.j();
        } else {
            Log.e("UploadEditItemInsertHelper", "loader should not be null!");
        }
    }

    public void release() {
        if (loader != null) {
            if (loader.g()) {
                loader.m();
            }
            loader.q();
        }
    }
}
