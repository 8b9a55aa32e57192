/*
 * Handles the TipDialog OK button. It dismisses the dialog, stores the checkbox choice inverted
 * and notifies onOpenInWps. It then tries to open the dialog's text as a file path in WPS, calling
 * onFilePathReady when launching fails.
 */
package cn.norvavio.qing.ui.reusable;

import android.view.View;

import cn.norvavio.qing.util.AppPreferences;

class OkClickListener implements View.OnClickListener {
	final TipDialog dialog;
	OkClickListener(TipDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		new AppPreferences(dialog.getActivity())
				.setEditTipShown(dialog.checkBox.isChecked() == false);
		if (dialog.callback != null) {
			dialog.callback.onOpenInWps();
		}
		if (!WpsLauncher.openFileInWps(dialog.wpsInfo, dialog.tipText)) {
			if (dialog.callback != null) {
				dialog.callback.onFilePathReady(dialog.tipText);
			}
		}

	}
}
