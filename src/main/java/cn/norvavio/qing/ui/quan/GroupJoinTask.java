/*
 * Background task that makes sure the session belongs to a group. If reading the group fails, it
 * sends a join request carrying joinMessage and then reads the group again. isJoined reports only
 * whether the first read succeeded on its own.
 */
package cn.norvavio.qing.ui.quan;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

class GroupJoinTask extends BackgroundTask {
    public final String groupId;
    public final String joinMessage;
    private boolean joined = false;

    public GroupJoinTask(String groupId, String message) {
        this.groupId = groupId;
        // A null message becomes an empty string, so the join request always gets a string.
        if (message == null)
            joinMessage = "";
        else
            joinMessage = message;
    }

    public boolean isJoined() {
        return joined;
    }

    protected ApiResult joinGroup(Void... ignored) throws StateException {
        ApiResult result = QingApi.getGroup(QingApp.getSession(), groupId);

        if (result.isOk()) {
            joined = true;
        } else {
            result = QingApi.joinGroupWithCode(QingApp.getSession(), groupId, joinMessage);
            // An existing-member answer counts the same as success, so the group is read again and
            // the returned result is that fresh read rather than the join reply.
            if (result.isOk() || "GroupMemberExist".equalsIgnoreCase(result.result)) {
                result = QingApi.getGroup(QingApp.getSession(), groupId);
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return joinGroup((Void[]) params);
    }
}
