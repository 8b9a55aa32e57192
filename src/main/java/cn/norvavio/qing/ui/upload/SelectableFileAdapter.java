/*
 * List adapter for local files with a checkbox per file row, keeping checked states in a
 * SparseBooleanArray keyed by row position. resetCheckedStates fills one false entry per file.
 * bindView installs an ItemCheckedListener for the row before restoring its stored state, and that
 * listener writes changes back and notifies the ItemCheckCallback. setAllChecked, countChecked and
 * getSelectedPaths read or write the same array, and setAllChecked skips folders.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import cn.norvavio.qing.R;

public class SelectableFileAdapter extends BaseAdapter {

	private Context context;
	private List files;
	/**
	 * Read by ItemCheckedListener; may be null, in which case check changes are only stored.
	 */
	ItemCheckCallback listener;
	private SparseBooleanArray checkedStates;
	/**
	 * Only the holder of the last row bound; reassigned on each getView call.
	 */
	private SelectableItemHolder holder;

	public SelectableFileAdapter(Context context, List fileList) {
		this.context = context;
		files = fileList;
		resetCheckedStates();
	}

	public void setOnItemCheckListener(ItemCheckCallback listener) {
		this.listener = listener;
	}

	/**
	 * After this, keys 0 to size-1 all exist, which the loops below rely on when they index by
	 * position up to size().
	 */
	public void resetCheckedStates() {
		if (getCheckedStates() == null)
			setCheckedStates(new SparseBooleanArray());
		else
			getCheckedStates().clear();
		for (int index = 0; index < files.size(); index++)
			getCheckedStates().put(index, false);
	}

	public int getCount() {
		return files.size();
	}

	public Object getItem(int i) {
		return files.get(i);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup viewGroup) {
		if (view == null) {
			LayoutInflater lf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = lf.inflate(R.layout.upload_file_list_item, null);
			holder = new SelectableItemHolder();
			holder.container = (LinearLayout) view.findViewById(R.id.upload_file_list_item_layout);
			holder.icon = (ImageView) view.findViewById(R.id.upload_image_list_childs);
			holder.name = (ReEllipsizeTextView) view.findViewById(R.id.upload_text_list_childs);
			holder.checkBox = (CheckBox) view.findViewById(R.id.upload_file_check);
			holder.info = (TextView) view.findViewById(R.id.upload_text_list_file_detail);
			view.setTag(holder);
		} else {
			holder = (SelectableItemHolder) view.getTag();
		}
		bindView(holder, index);
		return view;
	}

	private void bindView(SelectableItemHolder itemHolder, int index) {
		File file = (File) files.get(index);
		String lastModifiedTime = FormatUtils.formatRelativeTime(file
				.lastModified());
		if (file.isDirectory()) {
			itemHolder.container.setBackgroundResource(R.color.color_normal_white);
			itemHolder.icon.setImageResource(R.drawable.upload_folder_icon);
			// Folder rows hide the checkbox, though its stored state is still applied below.
			itemHolder.checkBox.setVisibility(View.GONE);
			itemHolder.info.setText(lastModifiedTime);
		} else {
			// The background follows the recycled checkbox's current state; if setChecked below
			// changes it, ItemCheckedListener repaints the row.
			if (itemHolder.checkBox.isChecked())
				itemHolder.container.setBackgroundResource(R.color.upload_list_click_gray);
			else
				itemHolder.container.setBackgroundResource(R.color.color_normal_white);
			int iconRes = MimeIcons.getIconRes(((File) files.get(index))
					.getName());
			itemHolder.icon.setImageResource(iconRes);
			itemHolder.checkBox.setVisibility(View.VISIBLE);
			String fileSize = FileUtil.formatFileSize(file);
			itemHolder.info.setText(context.getString(R.string.upload_file_size_time_format, new Object[] {
					fileSize, lastModifiedTime }));
		}
		itemHolder.name.setText(file.getName());
		// The listener must be replaced before setChecked; otherwise a recycled row's old listener
		// would store this state under its previous position.
		itemHolder.checkBox
				.setOnCheckedChangeListener(new ItemCheckedListener(this,
						itemHolder, index));
		itemHolder.checkBox.setChecked(getCheckedStates().get(index));
	}

	public void setAllChecked(boolean flag) {
		// Folders are never selectable
		for (int index = 0; index < getCheckedStates().size(); index++)
			if (!((File) files.get(index)).isDirectory())
				getCheckedStates().put(index, flag);

		notifyDataSetChanged();
	}

	/**
	 * Counts true entries; with states {0:true, 1:false, 2:true} it returns 2.
	 */
	public int countChecked() {
		int count = 0;
		for (int index = 0; index < getCheckedStates().size(); index++)
			if (getCheckedStates().get(index))
				count++;

		return count;
	}

	/**
	 * Returns paths in position order; for the same example it lists the files at 0 and 2.
	 */
	public ArrayList getSelectedPaths() {
		ArrayList pathList = new ArrayList();
		for (int index = 0; index < getCheckedStates().size(); index++)
			if (getCheckedStates().get(index))
				pathList.add(((File) files.get(index)).getPath());

		return pathList;
	}

	public SparseBooleanArray getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Replacing the array refreshes the list so rows pick up the new states.
	 */
	public void setCheckedStates(SparseBooleanArray checkedStates) {
		this.checkedStates = checkedStates;
		notifyDataSetChanged();
	}
}
