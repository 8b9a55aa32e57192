package cn.norvavio.qing.ui.login;

import android.view.View;

/**
 * A tap on the panel expands it or collapses it.
 */
class ToggleOverlayListener implements View.OnClickListener {
    final LoginActivity activity;

    ToggleOverlayListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleOverlayPanel();
    }
}
