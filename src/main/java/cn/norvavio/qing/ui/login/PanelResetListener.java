/*
 * Animation listener that runs after the panel's expand slide. It clears the animation and resets
 * all panel margins to zero, so the view's real layout takes over from the finished translation.
 */
package cn.norvavio.qing.ui.login;

import android.view.ViewGroup;
import android.view.animation.Animation;

class PanelResetListener implements Animation.AnimationListener {
    final LoginActivity activity;

    PanelResetListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.slidingPanel.clearAnimation();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.slidingPanel.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        activity.slidingPanel.setLayoutParams(layoutParams);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
