/*
 * Supplies path segment names to the path popup, one row per segment, and reuses recycled rows
 * through a PathViewHolder stored as the view's tag.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;
import cn.norvavio.qing.R;

public class PathSegmentAdapter extends BaseAdapter {

	private String[] segments;
	private Context context;
	/**
	 * Holds whichever holder was bound last; getView reassigns it on every call.
	 */
	private PathViewHolder holder;

	public PathSegmentAdapter(Context context, String[] segments) {
		super();
		this.segments = segments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return segments.length;
	}

	@Override
	public Object getItem(int position) {
		return segments[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.dropdown_filelist_item, null);
			holder = new PathViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.dropdown_item_icon);
			holder.label = (ReEllipsizeTextView) view.findViewById(R.id.dropdown_item_text);
			view.setTag(holder);
		} else {
			holder = (PathViewHolder) view.getTag();
		}
		bindHolder(position, holder);
		// Rows are inflated without a parent and may have no layout params; -1 and -2 mean
		// MATCH_PARENT width and WRAP_CONTENT height.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		}
		return view;
	}

	private void bindHolder(int position, PathViewHolder viewHolder) {
		viewHolder.label.setText(segments[position]);
		// The last segment, which PathNavigator fills from the bottom of its stack, gets the
		// position icon; every other row gets the path node icon.
		if (position == segments.length - 1) {
			viewHolder.icon.setImageResource(cn.norvavio.qing.R.drawable.filedetail_ic_position);
		} else {
			viewHolder.icon.setImageResource(cn.norvavio.qing.R.drawable.filelist_main_path_node);
		}
	}
}
