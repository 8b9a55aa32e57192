/*
 * Loads a group's details through the API for QuanZiActivity. When the result passed to
 * onTaskError is not null, it becomes the activity's groupInfo and action bar title.
 */
package cn.norvavio.qing.ui.quan;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;

import java.lang.ref.WeakReference;

class GroupInfoLoadTask extends QuanTask {
    private String groupId;
    /**
     * Weak reference, so a pending task does not keep a finished activity in memory; get() returns
     * null once the activity has been collected.
     */
    private WeakReference activityRef;

    public GroupInfoLoadTask(String groupId, QuanZiActivity quanZiActivity) {
        this.groupId = groupId;
        this.activityRef = new WeakReference(quanZiActivity);
    }

    @Override
    public Object runTask(Object[] params) {
        return loadGroupInfo((String[]) params);
    }

    public GroupInfo loadGroupInfo(String... args) {
        ApiResult result = null;
        try {
            result = QingApi.getGroup(QingApp.getSession(), groupId);
        } catch (QingException e) {
            e.printStackTrace();
        }
        // A thrown QingException and a non-OK result both give null, so callers see a single
        // failure value.
        return result != null && result.isOk() ? (GroupInfo) result.data : null;
    }

    @Override
    public void onTaskError(Throwable e, Object result) {
        if (result != null) {
            GroupInfo groupInfo = (GroupInfo) result;
            QuanZiActivity activity = (QuanZiActivity) activityRef.get();
            if (activity != null) {
                activity.getSupportActionBar().setTitle(groupInfo.name);
                activity.groupInfo = groupInfo;
            }
        }
    }
}
