/*
 * Logout button handler: a click calls LogoutDialog.logout, which submits the logout task.
 */
package cn.norvavio.qing.ui.logout;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
	final LogoutDialog dialog;

	LogoutClickListener(LogoutDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.logout();
	}

}
