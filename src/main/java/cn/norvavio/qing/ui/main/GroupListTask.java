/*
 * Background task that fetches the current session's group list from the API and returns the
 * response data as an ArrayList. loadGroups ignores its string arguments, and a StateException
 * from the API propagates to the caller.
 */
package cn.norvavio.qing.ui.main;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.task.BackgroundTask;

import java.util.ArrayList;

class GroupListTask extends BackgroundTask
{

    public GroupListTask()
    {
        setProgress(600);
    }

    @Override
    protected Object doInBackground(Object aobj[])
        throws StateException
    {
        return loadGroups((String[])aobj);
    }

    protected ArrayList loadGroups(String... as)
        throws StateException
    {
        return (ArrayList)QingApi.listGroups(QingApp.getSession()).data;
    }
}
