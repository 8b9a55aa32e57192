/*
 * Implemented by scrollable views: initFooter reports whether the view is empty or at its top, and
 * setPullEnabled toggles dragging.
 */
package cn.norvavio.qing.widget.pulltorefresh;

public interface Pullable {
	public boolean initFooter();
	public void setPullEnabled(boolean isEnabled);
}
