/*
 * Task whose doInBackground calls QingApi.createNote with the current session and the file id,
 * target id and new name stored by the constructor, returning that ApiResult; a StateException
 * propagates out.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

public class MoveFileTask extends BackgroundTask {
    private String fileId;
    private String targetId;
    private String newName;

    @Override
    protected Object doInBackground(Object... params) throws StateException {
        // Passed arguments must form a String array for this cast, but they play no part in the
        // call.
        return move((String[]) params);
    }

    public MoveFileTask(String fileId, String targetId, String newName) {
        this.fileId = fileId;
        this.targetId = targetId;
        this.newName = newName;
    }


    protected ApiResult move(String... path) throws StateException {
        return QingApi.createNote(QingApp.getSession(), fileId, targetId, newName);
    }
}
