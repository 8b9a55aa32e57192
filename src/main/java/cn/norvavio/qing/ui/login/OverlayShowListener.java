/*
 * Animation listener for the login overlay: start and repeat do nothing, and the end sets the
 * activity's overlay view visible, so it stays shown after the animation.
 */
package cn.norvavio.qing.ui.login;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the overlay's fade-in with the overlay shown.
 */
class OverlayShowListener implements Animation.AnimationListener {
    final LoginActivity activity;

    OverlayShowListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
