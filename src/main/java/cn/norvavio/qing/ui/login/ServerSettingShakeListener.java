/*
 * Shake handler for the login screen that vibrates for 300 ms and opens the server setting dialog.
 */
package cn.norvavio.qing.ui.login;

import android.content.Context;
import android.os.Vibrator;

class ServerSettingShakeListener implements cn.norvavio.qing.journal.ShakeListener {
    final LoginActivity activity;

    ServerSettingShakeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShake() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(300);
        }
        // Checking the set_server tag keeps repeated shakes from opening more than one dialog.
        if (activity.getSupportFragmentManager().findFragmentByTag("set_server") == null) {
            ServerSettingDialog wpsLoginFrag = new ServerSettingDialog();
            wpsLoginFrag.show(activity.getSupportFragmentManager(), "set_server");
        }
    }
}
