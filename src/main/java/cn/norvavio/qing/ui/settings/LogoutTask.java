package cn.norvavio.qing.ui.settings;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.notify.NotificationHelper;
import cn.norvavio.qing.task.BackgroundTask;

class LogoutTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return performLogout((Void[])params);
    }

    protected Void performLogout(Void... voids) throws StateException {

        // Read before logout() so QingApi.logout receives the session that was active.
        Session session = QingApp.getSession();

        // Local state and notifications are cleared before the remote call, so they are cleared
        // even if QingApi.logout throws.
        QingApp.getInstance().logout();
        NotificationHelper.cancelAllNotifications(QingApp.getInstance());
        QingApi.logout(session);

        return null;
    }
}
