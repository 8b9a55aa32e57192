/*
 * Implemented by DownloadManagerFragment to act on a row's left (retry) and right (cancel)
 * buttons.
 */
package cn.norvavio.qing.ui.transmission.download;

public interface DownloadManagerListviewListener {
	public abstract void onRetry(int parentPosition, int childPosition);
	public abstract void onCancel(int parentPosition, int childPosition);
}
