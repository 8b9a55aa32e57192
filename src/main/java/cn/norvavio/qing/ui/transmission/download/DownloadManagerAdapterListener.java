/*
 * Receives taps on a download row's buttons. First is the left button and second is the right,
 * each given as group and child positions.
 */
package cn.norvavio.qing.ui.transmission.download;

public interface DownloadManagerAdapterListener{
	
	public abstract void onFirstAction(int groupPos, int childPos);
	public abstract void onSecondAction(int groupPos, int childPos);
}
