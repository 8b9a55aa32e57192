/*
 * Draws each folder item as a row with a fixed folder icon and the item's name, using the item
 * list and context held by FileItemAdapter.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.FileItem;

import java.util.ArrayList;

/**
 * Rows of the folder chooser: the folder icon and the folder name.
 */
public class FolderListAdapter extends FileItemAdapter {

	public FolderListAdapter(Context context, ArrayList folders) {
		super(context, folders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only a missing one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_folder_list, null, false);
		}
		// Every item must be a FileItem; because the list is untyped, anything else fails here
		// with a ClassCastException.
		FileItem folder = (FileItem) getItems().get(position);
		((ImageView) convertView.findViewById(R.id.folder_icon)).setImageResource(R.drawable.upload_folder_icon);
		((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.name);
		return convertView;
	}
}
