/*
 * Does the logout work for LogoutDialog: doInBackground hands off to logoutInBackground, which
 * logs out through QingApp, cancels all notifications and returns null.
 */
package cn.norvavio.qing.ui.logout;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.notify.NotificationHelper;
import cn.norvavio.qing.task.BackgroundTask;

/**
 * Task for logout a user.
 *
 */
class LogoutTask extends BackgroundTask {

	@Override
	protected Object doInBackground(Object... params) {
		return logoutInBackground((Void[]) params);
	}

	protected Void logoutInBackground(Void... v) {
		QingApp.getInstance().logout();
        NotificationHelper.cancelAllNotifications(QingApp.getInstance());
		return null;
	}

}
