/*
 * Caches a row's subviews so recycled views skip findViewById. Group headers fill only titleView,
 * and child rows fill every field.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

public final class ViewHolder {
	ImageView icon;
	ImageView progressView;
	ImageView progressTrack;
	ReEllipsizeTextView titleView; // group and item title
	ReEllipsizeTextView detailView;
	ReEllipsizeTextView statusView;
	ImageView leftButton;
	ImageView rightButton;
	final DownloadManagerAdapter adapter;

	public ViewHolder(DownloadManagerAdapter adapter) {
		this.adapter = adapter;
	}

}
