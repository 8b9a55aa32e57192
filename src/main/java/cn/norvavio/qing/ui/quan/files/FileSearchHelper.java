/*
 * Loader callbacks that wrap one FileSearchLoader for a path and pass each finished search Cursor
 * to an OnSearchResultListener. The keyword and group id go straight to the loader and are read
 * when the query runs, so they are set before startLoading; stopLoading stops a started loader and
 * then resets it.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class FileSearchHelper implements LoaderManager.LoaderCallbacks {
    private OnSearchResultListener listener;
    private FileSearchLoader loader;

    public FileSearchHelper(Context context, String path) {
        loader = new FileSearchLoader(context, path);
    }

    public void setListener(OnSearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // The same loader is returned whatever id or bundle is passed.
        return loader;
    }

    public void deliverResult(Loader loader, Cursor data)
    {
        if (listener != null) {
            listener.onSearchResult(loader, data);
        }
    }

    public void setKeyword(String keyword) {
        loader.setKeyword(keyword);
    }

    public void setGroupId(String groupId) {
        loader.setGroupId(groupId);
    }


    public void startLoading() {
        if (loader != null) {
            loader.startLoading();
        } else {
            android.util.Log.e("fileinfo_search_operation", "loader should not be null!");
        }
    }

    public void stopLoading() {
        if (loader != null) {
            if (loader.isStarted()) {
                loader.stopLoading();
            }
            loader.reset();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The result is cast to Cursor; with no listener set it is not handed on.
        deliverResult(loader, (Cursor)result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
