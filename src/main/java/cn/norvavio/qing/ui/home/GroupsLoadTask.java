/*
 * Background task that fetches the user's group list. When the call succeeds, it sorts the list
 * and inserts date headings through GroupsFragment.updateGroupList before returning the ApiResult.
 */
package cn.norvavio.qing.ui.home;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

import java.util.ArrayList;

class GroupsLoadTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return fetchGroups((String[]) params);
    }

    public GroupsLoadTask() {
        setProgress(600);
    }

    protected ApiResult fetchGroups(String... notUsed) throws StateException {
        ApiResult apiResult = QingApi.listGroups(QingApp.getSession());
        // A null or failed result is returned untouched for the caller to report.
        if (apiResult != null && apiResult.isOk()) {
            GroupsFragment.updateGroupList((ArrayList) apiResult.data);
        }
        return apiResult;
    }
}
