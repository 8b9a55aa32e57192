/*
 * Click handler for one grid cell that toggles that cell's selection through the adapter, using
 * the holder and position captured at creation.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class PrimaryActionClickListener implements android.view.View.OnClickListener {

	final ImageSelectAdapter adapter;
	final GridViewHolder item;
	final int position;

	PrimaryActionClickListener(ImageSelectAdapter a, GridViewHolder holder, int i) {
		adapter = a;
		item = holder;
		position = i;
	}

	@Override
	public void onClick(View view) {
		adapter.toggleItem(item, position);
	}
}
