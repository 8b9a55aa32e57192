/*
 * Weibo login button handler. With a network, it lazily creates the Weibo API and SsoHandler on
 * the activity, then starts authorization with a WeiboAuthListener; without one, it shows a
 * network error.
 */
package cn.norvavio.qing.ui.login;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

class WeiboLoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    WeiboLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
            activity.showCrouton(activity.getString(R.string.network_error), 0);
        } else {
            if (activity.weiboApi == null) {
                activity.weiboApi = Weibo.getInstance(LoginActivity.weiboAppKey, LoginActivity.weiboRedirectUrl);
            }
            // Kept on the activity, where onActivityResult forwards results with other request
            // codes to it; later taps reuse the same handler.
            if (activity.ssoHandler == null) {
                activity.ssoHandler = new SsoHandler(activity, activity.weiboApi);
            }
            activity.ssoHandler.authorize(new WeiboAuthListener(activity));
        }
    }
}
