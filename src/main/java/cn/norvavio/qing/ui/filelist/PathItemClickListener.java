/*
 * Handles a pick in the path popup. Positions count from the top of the stack, so the chosen entry
 * becomes current and every entry above it is popped.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.View;
import android.widget.AdapterView;

import cn.norvavio.qing.sync.model.FileItem;

class PathItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final PathNavigator navigator;

	PathItemClickListener(PathNavigator segmentNavigator1) {
		super();
		navigator = segmentNavigator1;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		int k = navigator.stack.size();
		// For example, the stack [root, a, b] is listed as b, a, root; clicking position 2 gives j
		// 0, makes root current and pops 2 entries.
		int j = (k - 1) - i;
		navigator.setCurrentItem((FileItem) navigator.stack.get(j));
		if (i != 0) {
			for (int i1 = j + 1; i1 < k; i1++) {
				navigator.stack.pop();
			}
		}
		navigator.refreshPath();
		navigator.popup.dismiss();
		navigator.updateLabel();
		navigator.notifyPathChanged();
	}
}
