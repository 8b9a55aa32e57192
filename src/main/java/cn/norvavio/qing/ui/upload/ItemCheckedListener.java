/*
 * Checkbox listener bound to one row position: it shades the row, stores the state in the
 * adapter's sparse array and forwards the change to the adapter's callback.
 */
package cn.norvavio.qing.ui.upload;

import android.widget.CompoundButton;
import cn.norvavio.qing.R;

class ItemCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {

	final SelectableFileAdapter adapter;
	private int position;
	private SelectableItemHolder holder;

	public ItemCheckedListener(SelectableFileAdapter adapter2, SelectableItemHolder itemHolder, int position) {
		adapter = adapter2;
		holder = itemHolder;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		if (flag)
			holder.container.setBackgroundResource(R.color.upload_list_click_gray);
		else
			holder.container.setBackgroundResource(R.color.color_normal_white);
		// The position captured at bind time is the key, so each rebind must install a fresh
		// listener.
		adapter.getCheckedStates().put(position, flag);
		if (adapter.listener != null) {
			adapter.listener.onItemChecked(compoundButton, flag);
		}
	}
}
