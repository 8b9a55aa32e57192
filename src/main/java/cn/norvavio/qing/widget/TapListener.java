package cn.norvavio.qing.widget;

/**
 * Hooks TapWebView calls; up and down mean finger direction.
 */
public interface TapListener {
    public void onSingleTap();
    public void onScrollUp();
    public void onScrollDown();
    public void onFlingUp();
    public void onFlingDown();
}
