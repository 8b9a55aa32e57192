/*
 * Callback told when a selectable file row's checkbox changes state.
 */
package cn.norvavio.qing.ui.upload;

import android.widget.CompoundButton;

public interface ItemCheckCallback {
	void onItemChecked(CompoundButton compoundButton, boolean flag);
}
