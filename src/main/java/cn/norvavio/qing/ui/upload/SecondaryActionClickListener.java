/*
 * Second click handler for a grid cell; it does the same as PrimaryActionClickListener, toggling
 * the captured item through the adapter.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class SecondaryActionClickListener implements android.view.View.OnClickListener {

	final ImageSelectAdapter adapter;

	final GridViewHolder item;

	final int position;

	SecondaryActionClickListener(ImageSelectAdapter a, GridViewHolder holder,
			int i) {
		adapter = a;
		item = holder;
		position = i;
	}

	@Override
	public void onClick(View view) {
		adapter.toggleItem(item, position);
	}
}
