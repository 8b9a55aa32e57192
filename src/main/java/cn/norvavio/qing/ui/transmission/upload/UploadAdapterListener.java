/*
 * Called for the pause and delete buttons of an upload row, with the row's group and child
 * positions.
 */
package cn.norvavio.qing.ui.transmission.upload;

public interface UploadAdapterListener {
	
	public abstract void onPauseClick(int groupPosition,int childPosition);
	public abstract void onDeleteClick(int groupPosition,int childPosition);

}
