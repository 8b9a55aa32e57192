/*
 * Xiaomi login button handler that shows a network error when offline. Otherwise it passes the
 * activity, LoginActivity's app id and redirect URI, and two empty strings to the openauth
 * package's c.a; the result returns to LoginActivity.onActivityResult.
 */
package cn.norvavio.qing.ui.login;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;

class XiaomiLoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    XiaomiLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
            activity.showCrouton(activity.getString(R.string.network_error), 0);
        } else {
            com.xiaomi.channel.openauth.c.a(activity, LoginActivity.xiaomiAppId, LoginActivity.xiaomiRedirectUri, "","");
        }
    }
}
