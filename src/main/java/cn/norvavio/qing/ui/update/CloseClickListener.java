/*
 * Close-button handler that cancels any running package download, then leaves through
 * ForceUpdateActivity.exitApp.
 */
package cn.norvavio.qing.ui.update;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ForceUpdateActivity activity;

    CloseClickListener(ForceUpdateActivity activity)
    {
        this.activity = activity;
    }

	@Override
	public void onClick(View v)
	{
        activity.cancelDownload();
		activity.exitApp();
	}
}
