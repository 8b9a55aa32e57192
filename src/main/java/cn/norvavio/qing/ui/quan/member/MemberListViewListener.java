/*
 * Receives long presses on members and taps on the header hint.
 */
package cn.norvavio.qing.ui.quan.member;

import cn.norvavio.qing.sync.model.MemberInfo;

public interface MemberListViewListener {
	public boolean onMemberLongClick(MemberInfo memberInfo);
	public void onAddMemberClick();
}
