package cn.norvavio.qing.ui.login;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the overlay's fade-out by taking the overlay away, so it no longer takes touches.
 */
class OverlayHideListener implements Animation.AnimationListener {
    final LoginActivity activity;

    OverlayHideListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.overlayView.clearAnimation();
        activity.overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
