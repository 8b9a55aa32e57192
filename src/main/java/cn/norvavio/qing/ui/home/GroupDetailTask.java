/*
 * Background task that loads one group and then the current user's membership in it, keeping both
 * for the caller to read through the getters. The membership request uses the groupId returned by
 * the server and runs only if the group request succeeded.
 */
package cn.norvavio.qing.ui.home;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

class GroupDetailTask extends BackgroundTask{
    public final String groupId;
    private GroupInfo groupInfo;
    private MemberInfo memberInfo;

    /**
     * The params array is handed on but never read; the group comes from the groupId field.
     */
    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return loadGroupDetail((Void[]) params);
    }

    public GroupInfo getGroupInfo(){
        return groupInfo;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public GroupDetailTask(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the last request made, so a failure of either call is what the caller sees. If the
     * second call fails, groupInfo is set but memberInfo stays null.
     */
    protected ApiResult loadGroupDetail(Void... notUsed) throws StateException{

        ApiResult apiResult = QingApi.getGroup(QingApp.getSession(), groupId);
        if (apiResult.isOk()) {
            groupInfo = (GroupInfo) apiResult.data;
            apiResult = QingApi.getGroupMember(QingApp.getSession(), groupInfo.groupId, QingApp.getSession().getUser().userId);
            if (apiResult.isOk()) {
                memberInfo = (MemberInfo)apiResult.data;
            }
        }
        return apiResult;
    }
}
