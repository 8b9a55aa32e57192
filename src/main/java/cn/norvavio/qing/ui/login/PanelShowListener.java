/*
 * Animation listener that runs after the panel's collapse slide. It clears the animation and sets
 * a negative bottom margin equal to the slide distance, so the panel stays where the slide ended.
 */
package cn.norvavio.qing.ui.login;

import android.view.ViewGroup;
import android.view.animation.Animation;

class PanelShowListener implements Animation.AnimationListener {
    final LoginActivity activity;
    final float offset;

    PanelShowListener(LoginActivity activity, float offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.slidingPanel.clearAnimation();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.slidingPanel.getLayoutParams();
        // The float offset is truncated; for example, an offset of 48.7 gives a bottom margin of
        // -48.
        layoutParams.setMargins(0, 0, 0, (int) -offset);
        activity.slidingPanel.setLayoutParams(layoutParams);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
