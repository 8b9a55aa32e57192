/*
 * Task whose doInBackground calls QingApi.createEmptyFile with the current session, the group id,
 * the parent id and a file name built from the stored fields; the constructor also sets a progress
 * value before any run.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

public class TimedFetchTask extends BackgroundTask {
    private String name;
    private String fileType;
    private String groupId;
    private String parentId;

    @Override
    protected Object doInBackground(Object... params) throws StateException {
        return fetch((String[]) params);
    }

    public TimedFetchTask(String fileType, String name, String groupId, String parentId) {
        this.name = name;
        this.fileType = fileType;
        this.groupId = groupId;
        this.parentId = parentId;
        setProgress(600);
    }


    protected ApiResult fetch(String... path) throws StateException {
        // The file name is name followed directly by fileType with no separator added, so "a" and
        // ".txt" give "a.txt".
        return QingApi.createEmptyFile(QingApp.getSession(), groupId, parentId, name + fileType);
    }
}
