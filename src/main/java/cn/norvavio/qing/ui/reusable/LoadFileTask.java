/*
 * Background task that deletes the note with the id given at construction, through
 * QingApi.deleteNote and the current session, and returns the ApiResult from that call.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class LoadFileTask extends BackgroundTask {

    private String noteId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public LoadFileTask(String noteId) {
        this.noteId = noteId;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.deleteNote(QingApp.getSession(), noteId);
    }
}
