/*
 * More-menu sort entry: a click shows a SortDialogFragment under the group fragment's child
 * fragment manager, tagged fileSortDialog.
 */
package cn.norvavio.qing.ui.group;

import android.view.View;

import cn.norvavio.qing.ui.filelist.SortDialogFragment;

class SortClickListener implements View.OnClickListener {

	final GroupFragment fragment;
	SortClickListener(GroupFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
        new SortDialogFragment().show(fragment.getChildFragmentManager(), "fileSortDialog");
	}

}
