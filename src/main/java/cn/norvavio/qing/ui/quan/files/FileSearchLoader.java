/*
 * Search loader whose queryCursor asks cn.norvavio.qing.db.FileInfoHelper.queryFileInfos for the
 * current group id, keyword and path, passing null for any value not yet set.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.db.ObservableCursorLoader;

public class FileSearchLoader extends ObservableCursorLoader {
    private cn.norvavio.qing.db.FileInfoHelper fileManager;
    private String keyword;
    private String groupId;
    private String path;

    public FileSearchLoader(Context context, String path) {
        super(context);
        fileManager = new cn.norvavio.qing.db.FileInfoHelper(context);

        this.path = path;
    }

    @Override
    protected Cursor queryCursor() {
        Cursor cursor = fileManager.queryFileInfos(groupId, keyword, path);
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new query, so a keyword changed with setKeyword is used on the next
        // startLoading.
        forceLoad();
        super.onStartLoading();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }
}
