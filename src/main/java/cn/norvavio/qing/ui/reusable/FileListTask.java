/*
 * Background task that lists one page of files, sorted ascending by the given field, and picks
 * between two endpoints by folder id. The group and folder id are public fields, so a caller can
 * read them after the task finishes.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class FileListTask extends BackgroundTask {

    public GroupInfo group;

    public String folderId;

    private long limit;

    private long offset;

    private String userId;

    private String parentId;

    private String sortBy;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public FileListTask(GroupInfo group, String folderId, long offset, long limit,
            String userId, String parentId, String sortBy) {
        this.group = group;
        this.folderId = folderId;
        this.limit = limit;
        this.offset = offset;
        this.userId = userId;
        this.parentId = parentId;
        this.sortBy = sortBy;
        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        // Folder id "0" selects the group file listing, keyed by group id and parent id. Any other
        // id lists that folder for the given user. folderId must not be null, and group must not
        // be null when folderId is "0". For example, offset 40 and limit 20 are passed to either
        // call unchanged.
        if (folderId.equals("0")) {
            return QingApi.listGroupFiles(QingApp.getSession(), group.id,
                    parentId, offset, limit, sortBy, "asc");
        } else {
            return QingApi.listFolder(
                    QingApp.getSession(), folderId, userId, offset,
                    limit, sortBy, "asc");
        }
    }
}
