package cn.norvavio.qing.ui.login;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

/**
 * Yields the session stored behind the last login, or null when there is none.
 */
class ReloginTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object... args) {
        return QingApp.getSession();
    }
}
