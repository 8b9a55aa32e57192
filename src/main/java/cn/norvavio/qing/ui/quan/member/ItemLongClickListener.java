/*
 * Turns a long press on a list row into onMemberLongClick with that row's member and returns the
 * listener's answer as the handled flag.
 */
package cn.norvavio.qing.ui.quan.member;

import android.view.View;
import android.widget.AdapterView;

import cn.norvavio.qing.sync.model.MemberInfo;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final MemberListView listView;
	
	ItemLongClickListener(MemberListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		
		boolean handled = false;
		// The adapter id indexes members, not the raw position. MemberAdapter's id is the index
		// into members, while position also counts header rows, which give a negative id and are
		// left unhandled.
		int pos = (int)parent.getAdapter().getItemId(position);
		if(pos >= 0) {
			handled = listView.listener.onMemberLongClick((MemberInfo)listView.members.get(pos));
		}
		return handled;
	}
}
