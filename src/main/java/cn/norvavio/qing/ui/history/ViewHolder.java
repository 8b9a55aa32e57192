/*
 * Holds one history row's title, name, info and download icon views, stored as the row's tag.
 */
package cn.norvavio.qing.ui.history;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 保存歷史item的view
 * 
 */
class ViewHolder {
	final HistoryAdapter adapter;

	TextView titleView;
	TextView nameView;
	TextView infoView;
	ImageView iconView;

	ViewHolder(HistoryAdapter a) {
		adapter = a;
	}
}
