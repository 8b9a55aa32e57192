/*
 * Binds the history versions to list rows: the first item is labelled as the current version with
 * a larger name size, later items get descending numbers, and each row shows its detail text and a
 * created or modified time. Each row's download icon gets a DownloadClickListener for its
 * position, which passes the item to the DownloadPathListener given at construction.
 */
package cn.norvavio.qing.ui.history;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.ui.reusable.FormatUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList items;

	DownloadPathListener listener;

	String fileName;

	private Context context;

	/**
	 * Text size of a freshly inflated row's name view, read before any resize, used to undo the
	 * enlarged size when a recycled first row is reused lower in the list.
	 */
	private float defaultNameSize;

	public HistoryAdapter(Context c, DownloadPathListener l, ArrayList arr, String name) {
		inflater = LayoutInflater.from(c);
		items = arr;
		listener = l;
		fileName = name;
		context = c;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = inflater.inflate(R.layout.history_item, null);
			defaultNameSize = ((TextView) convertView.findViewById(R.id.item_history)).getTextSize();
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.nameView = (TextView) convertView.findViewById(R.id.detail);
			holder.infoView = (TextView) convertView.findViewById(R.id.info);
			holder.iconView = (ImageView) convertView.findViewById(R.id.history_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DownloadTask item = (DownloadTask) items.get(position);
		int size = items.size();
		// Example with 4 items: position 0 shows the current-version label, while positions 1, 2
		// and 3 show 3, 2 and 1.
		if (position == 0) {
			holder.titleView.setText(R.string.current_version);
			TextView name = (TextView) convertView.findViewById(R.id.item_history);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					context.getResources().getDimensionPixelSize(R.dimen.history_item_name));
		} else {
			holder.titleView.setText(String.valueOf(size - position));
			((TextView) convertView.findViewById(R.id.item_history))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNameSize);
		}
		holder.nameView.setText(item.detail);
		if (item.modified) {
			holder.infoView.setText(context.getResources().getString(R.string.modify_at,
					FormatUtils.formatEpochSeconds(item.time)));
		} else {
			holder.infoView.setText(context.getResources().getString(R.string.create_at, FormatUtils
					.formatEpochSeconds(item.time)));
		}
		// A new listener is attached on each bind, so a recycled icon always refers to its current
		// position.
		holder.iconView.setOnClickListener(new DownloadClickListener(this, position));
		return convertView;
	}

}
