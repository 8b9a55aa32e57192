/*
 * Background job that returns the two download groups from
 * DownloadManagerFragment.buildItemGroups. The result is a list whose index 0 holds unfinished or
 * failed tasks and index 1 holds finished, successful ones.
 */
package cn.norvavio.qing.ui.transmission.download;

import cn.norvavio.qing.task.BackgroundTask;

import java.util.ArrayList;

class ItemsLoadTask extends BackgroundTask {

	@Override
	protected Object doInBackground(Object[] params) {
		return loadDownloadItems((String[]) params);
	}

	protected ArrayList loadDownloadItems(String... params) {
		return DownloadManagerFragment.buildItemGroups();
	}
}
