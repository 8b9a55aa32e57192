/*
 * WPS button handler that opens WpsLoginActivity for a result with request code 233, which
 * LoginActivity.onActivityResult routes to handleWpsResult.
 */
package cn.norvavio.qing.ui.login;

import android.content.Intent;
import android.view.View;

class WpsLoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    WpsLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, WpsLoginActivity.class);
        activity.startActivityForResult(intent, 233);
    }
}
