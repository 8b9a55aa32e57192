/*
 * QQ login button handler. With a network, it starts a Tencent login with the all scope and passes
 * a TencentLoginListener for the reply; without one, it shows a network error.
 */
package cn.norvavio.qing.ui.login;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;

import com.tencent.tauth.Tencent;

class QqLoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    QqLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
            activity.showCrouton(activity.getString(R.string.network_error), 0);
        } else {
            // Created once and kept on the activity, so later taps reuse the same instance.
            if (activity.tencentApi == null) {
                activity.tencentApi = Tencent.createInstance("YOUR_TENCENT_APP_ID", activity.getApplicationContext());
            }
            activity.tencentApi.login(activity, "all", new TencentLoginListener(activity));
        }
    }
}
