/*
 * Handles taps on a history row's download icon: for the position fixed at construction it takes
 * that item from the adapter's list as a DownloadTask and passes it, with the adapter's file name,
 * to the adapter's DownloadPathListener.
 */
package cn.norvavio.qing.ui.history;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.DownloadTask;

class DownloadClickListener implements View.OnClickListener {
	final HistoryAdapter adapter;
	// the position of item
	private int position;

	public DownloadClickListener(HistoryAdapter a, int p) {
		adapter = a;
		position = p;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.history_download:
				adapter.listener.chooseDownloadPath((DownloadTask)adapter.items.get(position), adapter.fileName);
				break;
		}
	}

}
