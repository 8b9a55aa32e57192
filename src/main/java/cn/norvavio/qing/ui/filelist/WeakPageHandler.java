/*
 * Ends a pull-to-refresh when a message arrives, holding the container and page only weakly so
 * that queued messages do not keep them alive.
 */
package cn.norvavio.qing.ui.filelist;

import android.os.Handler;
import android.os.Message;

import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.lang.ref.WeakReference;

class WeakPageHandler extends Handler {
	private final WeakReference containerRef;
	private final WeakReference pageRef;

	public WeakPageHandler(PullToRefreshContainer pulltorefreshcontainer, FileListFragment2 page) {
		containerRef = new WeakReference(pulltorefreshcontainer);
		pageRef = new WeakReference(page);
	}

	@Override
	public void handleMessage(Message message) {
		PullToRefreshContainer container = (PullToRefreshContainer) (containerRef.get());
		if (container != null) {
			// message.obj must be a Boolean holding the refresh result; each step is skipped if
			// its target has already been collected.
			container.finishRefresh(((Boolean) (message.obj)).booleanValue());
		}
		FileListFragment2 page = (FileListFragment2) pageRef.get();
		if (page != null) {
			page.setRefreshing(false);
		}
	}
}
