/*
 * Clears the app's user state in a background task by calling QingApp.clearUserState; the task's
 * result is null.
 */
package cn.norvavio.qing.ui.settings;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

class ClearCacheTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return clearCache((Void[])params);
    }

    protected Void clearCache(Void... voids) {
        QingApp.getInstance().clearUserState();
        return null;
    }
}
