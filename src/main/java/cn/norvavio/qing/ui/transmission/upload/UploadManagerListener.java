/*
 * Row callbacks that UploadFragment registers on its list view; group and child index into
 * uploadGroups.
 */
package cn.norvavio.qing.ui.transmission.upload;

public interface UploadManagerListener
{
    public void onItemClick(int group, int child);
	public void onItemCancel(int group, int child);
}
