/*
 * List adapter that shows local files and folders as rows with an icon, a name and a detail line.
 * It keeps its own list reference, which getItems returns in place of the base class's, and
 * setFiles swaps that list and refreshes the view. Recycled rows keep their FileItemHolder as the
 * view tag, so getView looks up child views only once per inflated row.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.ui.filelist.FileItemAdapter;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.io.File;
import java.util.ArrayList;
import cn.norvavio.qing.R;

public class FileListAdapter extends FileItemAdapter {

	private ArrayList files;
	/**
	 * Holds only the holder of the last row bound; it is reassigned on every getView call.
	 */
	private FileItemHolder holder;
	private Context context2;

	public FileListAdapter(Context context, ArrayList fileList) {
		super(context, fileList);
		this.context2 = context;
		setFiles(fileList);
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context2);
			view = inflater.inflate(R.layout.simple_filelist_item, null, false);
			holder = new FileItemHolder();
			holder.icon = (ImageView) view.findViewById(R.id.filelist_image_list_childs);
			holder.name = (ReEllipsizeTextView) view.findViewById(R.id.filelist_text_title);
			holder.info = (TextView) view.findViewById(R.id.filelist_text_detail);
			view.setTag(holder);
		} else {
			holder = (FileItemHolder) view.getTag();
		}
		bindView(holder, index);
		return view;
	}

	private void bindView(FileItemHolder itemHolder, int index) {
		File file = (File) getItems().get(index);
		String lastModifiedTime = FormatUtils.formatRelativeTime(file.lastModified());
		// Folders show only the relative modified time; files show size and time through the
		// upload_file_size_time_format string, with size first and time second.
		if (file.isDirectory()) {
			itemHolder.icon.setImageResource(R.drawable.upload_folder_icon);
			itemHolder.info.setText(lastModifiedTime);
		} else {
			int iconRes = MimeIcons.getIconRes(file.getName());
			itemHolder.icon.setImageResource(iconRes);
			String fileSize = FileUtil.formatFileSize(file);
			itemHolder.info.setText(context2.getString(R.string.upload_file_size_time_format, new Object[] {
					fileSize, lastModifiedTime }));
		}
		itemHolder.name.setText(file.getName());
	}

	@Override
	public ArrayList getItems() {
		return files;
	}

	public void setFiles(ArrayList files) {
		this.files = files;
		notifyDataSetChanged();
	}
}
