/*
 * Overlay tap callback that collapses LoginActivity's sliding panel when it is expanded and
 * ignores taps otherwise.
 */
package cn.norvavio.qing.ui.login;

import cn.norvavio.qing.widget.SimpleCallback;

class OverlayTabListener implements SimpleCallback {
    final LoginActivity activity;

    OverlayTabListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent() {
        if (activity.panelExpanded) {
            activity.toggleOverlayPanel();
        }
    }
}
