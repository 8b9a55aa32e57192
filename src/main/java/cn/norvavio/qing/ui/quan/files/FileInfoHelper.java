/*
 * Loader callbacks that wrap one FileInfoLoader for a path and pass each finished file list to a
 * FileListListener. Type filter, group id and parent id are forwarded to the loader and are read
 * when the query runs, so they are set before startLoading. startLoading and stopLoading drive the
 * loader directly.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;

public class FileInfoHelper implements LoaderManager.LoaderCallbacks {
    private FileListListener listener;
    private FileInfoLoader loader;

    public FileInfoHelper(Context context, String path) {
        loader = new FileInfoLoader(context, path);
    }

    public void setTypeFilter(ArrayList typeFilter) {
        loader.setTypeFilter(typeFilter);
    }

    public void setGroupId(String groupId) {
        loader.setGroupId(groupId);
    }

    public void setParentId(String parentId) {
        loader.setParentId(parentId);
    }

    public void setListener(FileListListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return loader;
    }

    public void onFileListLoaded(Loader loader, ArrayList fileItemList)
    {
        if (listener != null) {
            listener.onFileListLoaded(loader, fileItemList);
        }
    }

    public void startLoading() {
        if (loader != null) {
            loader.startLoading();
        } else {
            android.util.Log.e("FileInfoHelper", "loader should not be null!");
        }
    }

    public void stopLoading() {
        if (loader != null) {
            // stopLoading is called only on a started loader, and reset follows in either case.
            if (loader.isStarted()) {
                loader.stopLoading();
            }
            loader.reset();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The result is cast to ArrayList before it reaches the listener; with no listener set it
        // is dropped.
        onFileListLoaded(loader, (ArrayList)result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
