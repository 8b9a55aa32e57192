/*
 * A ListView of group members topped by a header that holds a hide-keyboard control and an
 * all-members row. Row taps, the all-members row and the hide control all report through the
 * MentionListViewListener set by the host. Any scroll state change also asks that listener to hide
 * the keyboard, so the listener must be set before the user interacts. setMemberData installs a
 * new member list and selection, and updateSelection redraws the checkboxes after the selection
 * changes.
 */
package cn.norvavio.qing.ui.mention;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MentionListView extends ListView implements
		AbsListView.OnScrollListener{
	MentionListViewListener listener;
	
	MemberAdapter adapter = null;
		
	private RelativeLayout headerView;

	public Context context;
	public LayoutInflater inflater;


	public MentionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is built before addHeaderView, and it is added before setAdapter, which is
		// the order older Android versions require.
		initHeader(context);
		addHeaderView(headerView);
		initAdapter(context);
		setAdapter(adapter);
	}

	public void setMentionListViewListener(MentionListViewListener lsn) {
		try {
			listener = lsn;
		} catch (ClassCastException e) {
			throw new ClassCastException(lsn.toString()
					+ " must implement MentionListView.MentionListViewListener");

		}
	}

	private void initHeader(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);

		this.setOnItemClickListener(new MemberItemClickListener(this));
		this.setOnScrollListener(this);

		headerView = (RelativeLayout) inflater.inflate(
				R.layout.mention_header, null);

		// hideKeyboardListener is already set here because field initializers run before the
		// constructor body.
		headerView.findViewById(R.id.hideKeyboard).setOnClickListener(hideKeyboardListener);
	}
	private View.OnClickListener allMembersListener = new AllMembersClickListener(this);
	private View.OnClickListener hideKeyboardListener = new HideKeyboardClickListener(this);
	private void initAdapter(Context context) {
		ArrayList members = new ArrayList();
		adapter = new MemberAdapter(context, members);
	}

	public void setMemberData(ArrayList members, ArrayList selected) {
		adapter.members = members;
		adapter.selected = selected;
		adapter.notifyDataSetChanged();

		// With no members, the all-members row and its divider are hidden. Otherwise the row is
		// shown, labelled, wired to toggle the label, and checked if the label is already
		// selected.
		if (adapter.members == null || adapter.members.isEmpty()) {
			headerView.findViewById(R.id.allMemeber).setVisibility(View.GONE);
			headerView.findViewById(R.id.listDivider).setVisibility(View.GONE);
		} else {
			View allMember = headerView.findViewById(R.id.allMemeber);
			allMember.setVisibility(View.VISIBLE);
			allMember.setOnClickListener(allMembersListener);
			headerView.findViewById(R.id.listDivider).setVisibility(
					View.VISIBLE);

			((TextView) headerView.findViewById(R.id.memberName))
					.setText(R.string.all_members);
			((TextView) headerView.findViewById(R.id.memberRole))
					.setText(R.string.notify_all_members);
			// The all-members row reuses the member-row view ids, so its face image is hidden.
			headerView.findViewById(R.id.memberFace).setVisibility(View.GONE);

			if (selected.contains(getContext().getString(R.string.all_members))) {
				((ImageView) headerView.findViewById(R.id.member_selected))
						.setBackgroundResource(R.drawable.checkbox_selected);
			}
		}

	}

	/**
	 * The adapter's rows follow selected by name, and the header checkbox is set or cleared
	 * depending on whether the all-members label is in the list.
	 */
	public void updateSelection(List selected) {
		adapter.selected = selected;
		adapter.notifyDataSetChanged();

		ImageView selectView = (ImageView) headerView
				.findViewById(R.id.member_selected);

		if (selected != null
				&& selected.contains(getContext().getString(
						R.string.all_members))) {
			selectView.setBackgroundResource(R.drawable.checkbox_selected);
		} else {
			selectView.setBackgroundResource(R.drawable.checkbox_unselected);
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
		adapter.setImageLoader(imageLoader);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every scroll state change, including settling back to idle, asks the host to hide the
		// keyboard.
		this.listener.requestHideKeyboard();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
