/*
 * Quintic ease-out f(t) = (t-1)^5 + 1, with f(0)=0 and f(1)=1. Motion slows sharply near the end:
 * f(0.5) = 0.96875.
 */
package cn.norvavio.qing.widget.crouton;

import android.view.animation.Interpolator;

class QuintOutInterpolator implements Interpolator{

	@Override
	public float getInterpolation(float input) {
		return (float) (Math.pow(input -1, 5) + 1);
	}
}
