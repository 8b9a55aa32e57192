/*
 * Forwards taps on MemberListView's header hint to its listener as an add-member request; nothing
 * happens while no listener is set.
 */
package cn.norvavio.qing.ui.quan.member;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
	
	final MemberListView listView;
	
	HeaderClickListener(MemberListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		if(listView.listener != null)
			listView.listener.onAddMemberClick();		
	}

}
