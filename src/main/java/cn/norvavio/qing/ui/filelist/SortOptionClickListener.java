/*
 * Applies a sort pick: the clicked position becomes the new sort type, which is passed to the
 * listener when there is one, then saved, and the dialog is dismissed.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.DialogInterface;

import cn.norvavio.qing.util.AppPreferences;

class SortOptionClickListener implements android.content.DialogInterface.OnClickListener {
	final SortDialogFragment fragment;
	final AppPreferences settings;

	SortOptionClickListener(SortDialogFragment sortdialogfragment, AppPreferences settings2) {
		super();
		fragment = sortdialogfragment;
		settings = settings2;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		if (fragment.listener != null) {
			fragment.listener.onSortSelected(i);
		}
		// Saving and dismissing happen even when there is no listener.
		settings.setFileSortType(i);
		dialoginterface.dismiss();
	}
}
