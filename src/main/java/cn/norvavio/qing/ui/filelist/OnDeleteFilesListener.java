/*
 * Receives the user's confirmation from the delete files dialog.
 */
package cn.norvavio.qing.ui.filelist;

public interface OnDeleteFilesListener {
	void onDeleteConfirmed();
}
