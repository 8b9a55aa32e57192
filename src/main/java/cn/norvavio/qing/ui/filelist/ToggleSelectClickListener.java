package cn.norvavio.qing.ui.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.ui.toolbar.ToolbarAnimator;
import cn.norvavio.qing.R;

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
			imageView.setImageResource(R.drawable.filelist_select_none_icon);
			textView.setText(R.string.all_uncheck);
		} else {
			imageView.setImageResource(R.drawable.filelist_select_all_icon);
			textView.setText(R.string.all_check);
			page.owner.actionMode.finish();
		}
	}
}
