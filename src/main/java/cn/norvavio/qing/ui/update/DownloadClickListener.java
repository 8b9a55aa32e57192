/*
 * Update-button handler that shows the progress bar, disables the button and submits
 * ApkDownloadTask as task_get_apk. ForceUpdateActivity.resetDownloadUi undoes the UI change when
 * the task ends.
 */
package cn.norvavio.qing.ui.update;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final ForceUpdateActivity activity;

    DownloadClickListener(ForceUpdateActivity activity)
    {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) 
	{
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.actionButton.setEnabled(false);
		activity.taskHelper.submit(activity, "task_get_apk", new ApkDownloadTask(), true);
	}
}
