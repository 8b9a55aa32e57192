/*
 * Handles a tap in the picker dialog: passes the tapped item's text to the fragment's callback
 * when one is attached, then always dismisses the dialog.
 */
package cn.norvavio.qing.ui.quan.member;

import android.content.DialogInterface;

class DialogItemClickListener implements DialogInterface.OnClickListener {
	final ItemPickerDialogFragment dialogFragment;
	
	DialogItemClickListener(ItemPickerDialogFragment df) {
		dialogFragment = df;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialogFragment.callback != null) {
			// The index which follows the order of the array given to setItems, so items must be
			// the same array the dialog was built with.
			dialogFragment.callback.onItemPicked(dialogFragment.items[which]);        					
		}
		dialogFragment.dismiss();
	}

}
