package cn.norvavio.qing.ui.quan.files;

import android.database.Cursor;
import android.support.v4.content.Loader;

/**
 * FileSearchHelper calls this only when a listener has been set.
 */
public interface OnSearchResultListener {
    /**
     * Handle the search result of query
     * @param loader The loader which loaded the search result
     * @param result The search result.
     */
    public void onSearchResult(Loader loader, Cursor result);
}
