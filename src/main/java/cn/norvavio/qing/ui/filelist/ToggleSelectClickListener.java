package cn.norvavio.qing.ui.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.ui.toolbar.ToolbarAnimator;

class ToggleSelectClickListener implements View.OnClickListener {
	final ToolbarAnimator toolbarHelper;
	final FileToolbarCallback page;

	ToggleSelectClickListener(FileToolbarCallback page1, ToolbarAnimator animator) {
		super();
		page = page1;
		toolbarHelper = animator;
	}

	@Override
	public void onClick(View view) {
		ImageView imageView = toolbarHelper.findIcon(view);
		TextView textView = toolbarHelper.findTitle(view);
		// The flag is flipped before selectAll, so the adapter, icon and title all follow the new
		// state. invalidate() runs in both branches and finish() only on deselect.
		page.owner.allChecked = !page.owner.allChecked;
		((FileListAdapter) page.owner.adapter).selectAll(page.owner.allChecked);
		page.owner.actionMode.invalidate();
		if (page.owner.allChecked) {
			imageView.setImageResource(2130837802);
			textView.setText(2131624545);
		} else {
			imageView.setImageResource(2130837801);
			textView.setText(2131623982);
			page.owner.actionMode.finish();
		}
	}
}
