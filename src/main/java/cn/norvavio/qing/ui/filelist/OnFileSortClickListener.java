/*
 * Receives the sort type chosen in the sort dialog.
 */
package cn.norvavio.qing.ui.filelist;

public interface OnFileSortClickListener {
	void onSortSelected(int sortType);
}
