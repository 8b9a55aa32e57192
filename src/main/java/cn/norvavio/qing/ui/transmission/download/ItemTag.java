/*
 * Set as the tag of each row button. It tells ActionClickListener which row was tapped and whether
 * the action was left or right.
 */
package cn.norvavio.qing.ui.transmission.download;

class ItemTag {
	public int groupPosition;
	public int childPosition;
	public int action;
	final DownloadManagerAdapter adapter;

	public ItemTag(DownloadManagerAdapter adapter, int groupPosition, int childPosition, int action) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.action = action;
	}

}
