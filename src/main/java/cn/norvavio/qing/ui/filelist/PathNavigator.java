/*
 * Keeps a directory stack of FileItem entries and shows it as a path label with a dropdown popup.
 * refreshPath rebuilds the popup's segments with the top of the stack first, and updateLabel
 * writes the joined path to the label. PathItemClickListener pops the stack on a pick and calls
 * both methods, then calls notifyPathChanged, which sends action 2 to the backup switch and the
 * file list through the hub.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Stack;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.widget.ContentWidthPopup;

public class PathNavigator extends HubMember implements View.OnClickListener {

	private TextView label;
	Stack stack;
	private Context context;

	private PathSegmentAdapter pathAdapter;
	private String[] pathSegments;
	ContentWidthPopup popup;
	private FileItem currentItem;
	private View divider;

	public PathNavigator(Context context, TextView textView, Stack stack, View divider) {
		super();
		this.label = textView;
		this.context = context;
		this.stack = stack;
		this.divider = divider;
		bindLabel(textView);
	}

	private void bindLabel(TextView textView) {
		label.setOnClickListener(this);
		// The popup is created only once, and refreshPath needs it, so refreshPath runs here after
		// the popup exists.
		if (popup == null) {
			popup = new ContentWidthPopup(context);
			popup.setOnItemClickListener(new PathItemClickListener(this));
			refreshPath();
		}
	}

	final void refreshPath() {
		// A null or empty stack leaves the previous segments, adapter and label state in place.
		if (stack == null || stack.isEmpty()) {
			return;
		} else {
			int len = stack.size();
			pathSegments = new String[len];
			for (int i = 0; i < len; i++) {
				// The order is reversed so that segment 0 is the top of the stack: [root, a, b]
				// gives b, a, root.
				FileItem item = (FileItem) stack.get(len - 1 - i);
				pathSegments[i] = item.name;
			}
		}
		pathAdapter = new PathSegmentAdapter(context, pathSegments);
		popup.setAdapter(pathAdapter);
		// With a single entry there is nothing to go back to, so the label stops opening the popup
		// and the divider or dropdown background is removed.
		if (stack.size() == 1) {
			label.setClickable(false);
			if (divider != null) {
				divider.setVisibility(View.GONE);
			} else {
				label.setBackgroundResource(0);
			}
		} else {
			label.setClickable(true);
			if (divider != null) {
				divider.setVisibility(View.VISIBLE);
			} else {
				label.setBackgroundResource(cn.norvavio.qing.R.drawable.xml_quick_filter_list);
			}
		}
	}

	/**
	 * Joins name values from the bottom of the stack: [root, a, b] gives "root/a/b".
	 */
	private String joinPath() {
		if (stack == null)
			return null;
		if (stack.isEmpty())
			return "";
		StringBuffer path = new StringBuffer();
		path.append(((FileItem) stack.get(0)).name);
		for (int i = 1; i < stack.size(); i++) {
			path.append("/").append(((FileItem) stack.get(i)).name);
		}
		return path.toString();
	}

	public void updateLabel() {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		label.setText(joinPath());
	}

	public void notifyPathChanged() {
		hub.notifyMember("fileBackUpMember", 2);
		hub.notifyMember("file_list_member", 2);
	}

	/**
	 * This refreshes only the popup and the label's clickability; the label text changes on the
	 * next updateLabel.
	 */
	public void setStack(Stack stack) {
		this.stack = stack;
		refreshPath();
	}

	@Override
	public void onClick(View v) {
		popup.showAtWidth(v);

	}

	public FileItem getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(FileItem currentItem) {
		this.currentItem = currentItem;
	}

	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	public void showLabel() {
		if (label.getVisibility() == View.GONE) {
			label.setVisibility(View.VISIBLE);
		}
	}
}
