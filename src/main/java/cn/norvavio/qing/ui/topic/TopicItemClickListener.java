/*
 * Turns a row click into the entry at the adapter's item id and passes it to the list's
 * TopicListener, if one is set.
 */
package cn.norvavio.qing.ui.topic;

import android.view.View;
import android.widget.AdapterView;

import cn.norvavio.qing.sync.model.ActivityEntry;

class TopicItemClickListener implements AdapterView.OnItemClickListener {
	final TopicListView listView;

	TopicItemClickListener(TopicListView view) {
		listView = view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		AdapterView adapterView = (AdapterView<?>) parent;
		long id = adapterView.getAdapter().getItemId(position);
		// A negative id, as a wrapping header adapter reports for header rows, is ignored. For
		// data rows the id is TopicAdapter's position, which is the index into `topics`.
		if (id >= 0) {
			ActivityEntry entry = (ActivityEntry) listView.topics.get((int) id);
			if (listView.listener != null) {
				listView.listener.addChild(entry);
			}
		}
	}
}
