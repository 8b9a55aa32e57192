/*
 * Base list adapter over a raw ArrayList that treats a null list as empty, so getCount gives 0 and
 * getItem gives null. Subclasses supply getView, and ids are just positions.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class FileItemAdapter extends BaseAdapter {
	public Context context;
	private ArrayList items;

	public FileItemAdapter(Context context2, ArrayList arraylist) {
		super();
		context = context2;
		items = arraylist;
	}

	/**
	 * Replacing the list notifies observers so the view redraws.
	 */
	public void setItems(ArrayList arraylist) {
		items = arraylist;
		notifyDataSetChanged();
	}

	public ArrayList getItems() {
		return items;
	}

	@Override
	public int getCount() {
		int i;
		if (items == null) {
			i = 0;
		} else {
			i = items.size();
		}
		return i;
	}

	@Override
	public Object getItem(int i) {
		return items == null ? null : items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
}
