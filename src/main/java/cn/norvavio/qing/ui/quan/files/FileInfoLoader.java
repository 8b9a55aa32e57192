/*
 * Background loader returning the list that cn.norvavio.qing.db.FileInfoHelper.replaceFileInfos
 * produces for the path together with the group id, parent id and type filter set through the
 * setters; any of these left unset is passed as null.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

public class FileInfoLoader extends AsyncTaskLoader {
    private cn.norvavio.qing.db.FileInfoHelper fileManager;
    private ArrayList typeFilter;
    private String groupId;
    private String parentId;
    private String path;

    public FileInfoLoader(Context context, String path) {
        super(context);
        fileManager = new cn.norvavio.qing.db.FileInfoHelper(context);

        this.path = path;
    }

    @Override
    public Object loadInBackground() {
        return queryFiles();
    }

    public ArrayList queryFiles() {
        return fileManager.replaceFileInfos(groupId, parentId, typeFilter, path);
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh query instead of reusing an earlier result, so values changed
        // through the setters take effect on the next startLoading.
        forceLoad();
        super.onStartLoading();
    }

    public void setTypeFilter(ArrayList typeFilter) {
        this.typeFilter = typeFilter;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }
}
