/*
 * Binds a list of MemberInfo rows to list items that show an avatar, a name, a localized role and
 * a checkbox. The list view replaces members and selected directly. Selected is the activity's
 * shared selection list, so a later notifyDataSetChanged shows any changes made to it. Rows are
 * recycled through a MemberViewHolder kept in each view's tag, and a row counts as checked when
 * its name is in selected.
 */
package cn.norvavio.qing.ui.mention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
	public ArrayList members;
	public List selected;
	private Context context;
	private ImageLoader imageLoader;

	public MemberAdapter(Context context, ArrayList members) {
		this.context = context;
		this.members = members;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;

	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position itself, and MemberItemClickListener relies on this to index into
		// members.
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		MemberViewHolder holder;
		MemberInfo memberInfo = (MemberInfo) members.get(i);
		// A fresh row is inflated and its child views are cached once, while recycled rows reuse
		// the holder stored in the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_member,
					null);
			holder = new MemberViewHolder(this);
			holder.faceView = (ImageView) view.findViewById(R.id.memberFace);
			holder.nameView = (ReEllipsizeTextView) view.findViewById(R.id.memberName);
			holder.roleView = (TextView) view.findViewById(R.id.memberRole);
			holder.checkView = (ImageView) view.findViewById(R.id.member_selected);
			view.setTag(holder);
		} else {
			holder = (MemberViewHolder) view.getTag();
		}

		// Without an image loader, every row shows the default face.
		if (imageLoader != null) {
			imageLoader.display(holder.faceView,
					"user_face", memberInfo.avatar,
					R.drawable.ic_member_default_face,
					R.drawable.ic_member_default_face);
		} else {
			holder.faceView.setImageResource(R.drawable.ic_member_default_face);
		}
		holder.nameView.setText(memberInfo.name);
		holder.roleView.setText(roleLabel(memberInfo.role));

		// Matching is by name, so two members with the same name are checked or unchecked
		// together.
		if (selected.contains(memberInfo.name)) {
			holder.checkView.setBackgroundResource(R.drawable.checkbox_selected);
		} else {
			holder.checkView
					.setBackgroundResource(R.drawable.checkbox_unselected);
		}

		return view;
	}

	/**
	 * Maps "member", "admin" and "creator" to localized labels, and any other value, null
	 * included, becomes the role_other string.
	 */
	String roleLabel(String s) {
		if ("member".equals(s)) {
			s = QingApp.getInstance().getString(R.string.member);
		} else if ("admin".equals(s)) {
			s = QingApp.getInstance().getString(R.string.admin);
		} else if ("creator".equals(s)) {
			s = QingApp.getInstance().getString(R.string.creator);
		} else {
			s = QingApp.getInstance().getString(R.string.role_other);
		}
		return s;
	}

}
