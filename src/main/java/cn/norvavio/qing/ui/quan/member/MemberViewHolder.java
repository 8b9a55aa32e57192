/*
 * Holds one row's avatar, name and role views so MemberAdapter looks them up once per inflated
 * row, not on every bind.
 */
package cn.norvavio.qing.ui.quan.member;

import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

public final class MemberViewHolder {
	final MemberListView listView;
	
	public MemberViewHolder(MemberListView listView) {
		this.listView = listView;
	}
	
	public ImageView avatarView;
	public ReEllipsizeTextView nameView;
	public TextView roleView;
}
