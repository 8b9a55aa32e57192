/*
 * Supplies MemberListView's rows straight from its members list, so the count and items reflect
 * whatever list was last set there. Each row shows an avatar, a name and a localized role label.
 * Views are looked up once per inflated row and cached in a MemberViewHolder stored as the view's
 * tag.
 */
package cn.norvavio.qing.ui.quan.member;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class MemberAdapter extends BaseAdapter {
	final MemberListView listView;
	public MemberAdapter(MemberListView listView) {
		this.listView = listView;
	}
	
	
	@Override
	public int getCount() {
		return listView.members.size();
	}

	@Override
	public Object getItem(int position) {
		return listView.members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index into members. ItemLongClickListener relies on this to map a row back
		// to its member.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder memberViewHolder;
		if (convertView == null) {
			memberViewHolder = new MemberViewHolder(listView);
			convertView = listView.inflater.inflate(R.layout.member_listview_item, null);
			memberViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			memberViewHolder.nameView = (ReEllipsizeTextView) convertView.findViewById(R.id.nameTextView);
			memberViewHolder.roleView = (TextView) convertView.findViewById(R.id.roleTextView);			
			convertView.setTag(memberViewHolder);			
		} else {
			memberViewHolder = (MemberViewHolder) convertView.getTag();
		}

		MemberInfo member = (MemberInfo) listView.members.get(position);
		// Avatars load only when an image loader has been set. default_head is passed for both
		// drawable arguments.
		if(listView.imageLoader != null)
			listView.imageLoader.display(memberViewHolder.avatarView, "user_face", member.userFace, R.drawable.default_head, R.drawable.default_head);
		memberViewHolder.nameView.setText(member.name);
		memberViewHolder.roleView.setText(roleLabel(member.role));
		
		return convertView;
	}

    /**
     * Only member and admin map to their own labels. Anything else, including null, gets the
     * creator label; for example, a role of guest shows the creator text.
     */
    String roleLabel(String role) {
        if("member".equals(role))
            return QingApp.getInstance().getString(R.string.qing_member_role_member);
        else if("admin".equals(role))
            return QingApp.getInstance().getString(R.string.qing_member_role_admin);
        else
            return QingApp.getInstance().getString(R.string.qing_member_role_creator);
    }

}
