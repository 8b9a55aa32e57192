/*
 * Handles taps on whole rows of the download list. A tap on a finished, successful download opens
 * its saved file with UiUtils.openFile. If the file is gone, it shows a message and starts the
 * download again. Taps in the unfinished group are consumed and do nothing.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.view.View;
import android.widget.ExpandableListView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.ui.reusable.UiUtils;

import java.io.File;
import java.util.ArrayList;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final DownloadManagerFragment fragment;

	ChildClickListener(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
		boolean clicked = false;
		final ArrayList task = (ArrayList) fragment.items.get(groupPos);
		DownloadTask2 item = (DownloadTask2) task.get(childPos);
		// Unfinished and failed rows use their buttons instead, so a tap on the row itself only
		// reports that it was handled.
		if (groupPos == DownloadManagerAdapter.GROUP_UNFINISHED) {
			clicked = true;
		} else if (groupPos == DownloadManagerAdapter.GROUP_FINISHED) {
			// Failed downloads also sit in the finished state but have checked false, so they are
			// skipped here.
			if (item.state == RequestState.RequestState_finish && item.checked) {
				// displayName holds the full path written by DownloadTask after the copy.
				if (!CacheManager.fileExists(item.displayName)) {
					fragment.showCrouton(R.string.file_not_exists, 2);
					fragment.restartTask(item);
				} else {
					File previewFile = new File(item.displayName);
					if (!UiUtils.openFile(fragment.getActivity(), previewFile, false, false)) {
						fragment.showCrouton(R.string.no_available_reader, 2);
					}
				}
			}
			// Both known groups return true. Any other group position returns false.
			clicked = true;
		}
		return clicked;
	}
}
