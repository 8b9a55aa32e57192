package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ap;

/**
 * Wraps one FileSearchLoader. The keyword and group id apply from the next load on.
 */
public class FileSearchHelper implements ap {
    private OnSearchResultListener listener;
    private FileSearchLoader loader;

    public FileSearchHelper(Context context, String path) {
        loader = new FileSearchLoader(context, path);
    }

    public void setListener(OnSearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public android.support.v4.a.l a(int i, Bundle bundle) {
        return loader;
    }

    public void deliverResult(android.support.v4.a.l loader, Cursor data)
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
            loader.j();
        } else {
            android.util.Log.e("fileinfo_search_operation", "loader should not be null!");
        }
    }

    public void stopLoading() {
        if (loader != null) {
            if (loader.g()) {
                loader.m();
            }
            loader.q();
        }
    }

    @Override
    public void a(android.support.v4.a.l loader, Object result) {
        deliverResult(loader, (Cursor)result);
    }

    @Override
    public void a(android.support.v4.a.l loader) {
    }
}
