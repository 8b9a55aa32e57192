/*
 * Turns a tap on a member row into a toggle of that member's name through the list view's
 * listener.
 */
package cn.norvavio.qing.ui.mention;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import cn.norvavio.qing.sync.model.MemberInfo;

public class MemberItemClickListener implements AdapterView.OnItemClickListener {
	final MentionListView listView;
	
	public MemberItemClickListener(MentionListView pListView) {
		listView = pListView;
	}

	@Override
	public void onItemClick(AdapterView adptView, View view, int i, long l) {
		Adapter _adapter = adptView.getAdapter();
		long id = _adapter.getItemId(i);
		// The list view wraps the adapter for its header, and the wrapper returns -1 for the
		// header row. Other rows return MemberAdapter's position, which is an index into members.
		if (id >= 0) {
			MemberInfo mem = (MemberInfo) listView.adapter.getItem((int) id);
			listView.listener.toggleMember(mem.name);
		}
		
	}

}
