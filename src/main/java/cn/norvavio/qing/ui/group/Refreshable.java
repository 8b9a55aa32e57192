package cn.norvavio.qing.ui.group;

/**
 * Implemented by the pager pages. GroupFragment.refreshAll calls reloadFromTop on each page.
 */
public interface Refreshable {
	public void reloadFromTop();
}
