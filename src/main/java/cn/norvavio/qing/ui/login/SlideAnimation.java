/*
 * Animation that slides a view horizontally, laying it out again at an x between fromX and toX
 * while keeping its top, bottom and width.
 */
package cn.norvavio.qing.ui.login;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class SlideAnimation extends Animation {
    final GuideFragment outerFragment;
    View target;
    int fromX;
    int toX;

    public SlideAnimation(GuideFragment fragment, View view, int x, int toX) {
        this.outerFragment = fragment;
        this.target = view;
        fromX = x;
        this.toX = toX;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear step on the interpolated time; for example, going from 0 to 200 at time 0.25 lays
        // the view out at x 50, and the int cast truncates.
        int x = (int) (fromX + (toX - fromX) * interpolatedTime);
        int top = target.getTop();
        int bottom = target.getBottom();
        target.layout(x, top, x + target.getWidth(), bottom);
    }
}
