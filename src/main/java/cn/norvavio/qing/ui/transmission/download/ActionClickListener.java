/*
 * Handles a tap on a row's left or right button and passes the row's group and child positions to
 * the adapter's listener. The adapter's itemClickEnabled flag gates this, so only one button tap
 * goes through until something turns the flag back on.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final DownloadManagerAdapter adapter;

	ActionClickListener(DownloadManagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		// The first tap clears the flag and later taps return here. DownloadManagerFragment turns
		// the flag back on through setListViewItemSubViewEnable(true).
		if (adapter.itemClickEnabled) {
			adapter.itemClickEnabled = false;
		} else {
			return;
		}
		// The tag is the ItemTag that getChildView set on this button for the row it is bound to
		// now.
		ItemTag tag = (ItemTag) view.getTag();
		if (tag.action == DownloadManagerAdapter.ACTION_LEFT) {
			if (adapter.listener != null) {
				adapter.listener.onFirstAction(tag.groupPosition, tag.childPosition);
			}
		}
		if (tag.action == DownloadManagerAdapter.ACTION_RIGHT) {
			if (adapter.listener != null) {
				adapter.listener.onSecondAction(tag.groupPosition, tag.childPosition);
			}
		}
	}
}
