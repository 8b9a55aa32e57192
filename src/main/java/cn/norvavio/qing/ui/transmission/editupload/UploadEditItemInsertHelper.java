/*
 * Runs one database insert of an edit-upload task off the main thread through UploadEditItemLoader
 * and passes the Boolean result to a callback. Call setTask before start. start runs the loader
 * created in the constructor directly, onCreateLoader hands back that same loader when it is
 * registered with a LoaderManager, and release stops and resets it.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

public class UploadEditItemInsertHelper implements LoaderManager.LoaderCallbacks {
    private UploadEditItemCallback callback;
    private UploadEditItemLoader loader;

    public UploadEditItemInsertHelper(Context context) {
        loader = new UploadEditItemLoader(context);
    }

    public void setTask(FileTransmissionTask task) {
        loader.setTask(task);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The single loader built in the constructor is returned, whatever the id or args.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onInsertFinished(loader, (Boolean) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onInsertFinished(Loader loader, Boolean success) {
        // With no callback set, the result is dropped.
        if (callback != null) {
            callback.onInsertFinished(loader, success);
        }
    }

    public void start() {
        if (loader != null) {
            loader.startLoading();
        } else {
            Log.e("UploadEditItemInsertHelper", "loader should not be null!");
        }
    }

    public void release() {
        if (loader != null) {
            // Only a started loader is stopped, but it is reset in either case.
            if (loader.isStarted()) {
                loader.stopLoading();
            }
            loader.reset();
        }
    }
}
