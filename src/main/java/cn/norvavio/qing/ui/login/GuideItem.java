/*
 * Per-image state holder for GuideFragment: an image view, a double offset, and from, to and
 * current indices that all start at -1.
 */
package cn.norvavio.qing.ui.login;

import android.widget.ImageView;

class GuideItem {
    final GuideFragment fragment;
    public ImageView imageView;
    public double offset;
    public int fromIndex;
    public int toIndex;
    public int currentIndex;

    GuideItem(GuideFragment fragment) {
        this.fragment = fragment;
        offset = 0;
        fromIndex = -1;
        toIndex = -1;
	    currentIndex = -1;
    }
}
