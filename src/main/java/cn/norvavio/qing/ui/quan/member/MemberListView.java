/*
 * Shows a pull-to-refresh list of group members under a header row that holds the member count and
 * a hint that triggers add-member. setItems sorts the supplied list and keeps it as the shared
 * members list read by MemberAdapter and ItemLongClickListener. It then refreshes the hint, the
 * rows and the count. Long presses and hint taps reach the MemberListViewListener set by the
 * caller.
 */
package cn.norvavio.qing.ui.quan.member;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

//成员列表，默认不显示添加入口
public class MemberListView extends PullToRefreshListView {
	ImageLoader imageLoader;
	MemberListViewListener listener = null;
	ArrayList members = null;
	MemberAdapter adapter = null;
	LayoutInflater inflater = null;
	private View headerView = null;
	private TextView countView = null;
	View memberHintView;
	
	public MemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflater must exist before addHeader runs. The header is added before setAdapter,
		// which older platform versions require. initData must also run before setAdapter so that
		// setAdapter receives a non-null adapter.
		setupInflater(context);
		initData(context);
		setAdapter(adapter);
		setOnItemLongClickListener(new ItemLongClickListener(this));
	}
	
	
	public void setOnMemberListViewListener(MemberListViewListener listener) {
		this.listener = listener;
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

    public void setGroupInfo(GroupInfo groupInfo) {
        // Only recomputes hint visibility from the current members.
        updateHintVisibility();
    }

    // The hint is hidden when the current user is a plain member.
    private void updateHintVisibility() {
        if(members != null) {
            String account;
            // Defaults to member, so the hint stays hidden when the logged-in user is not in the
            // list.
            account = "member";
            for(Iterator iterator = members.iterator();iterator.hasNext();) {
           	 MemberInfo memberInfo = (MemberInfo)iterator.next();
           	 AppPreferences appPreferences = new AppPreferences(QingApp.getInstance());
           	 // The first entry whose userId matches the stored user id decides the role.
           	 if(appPreferences.getUserId().equals(memberInfo.userId)) {
           		account = memberInfo.role;
           		 break;
           	 }
            }

            if(memberHintView != null) {
           	 // Any role other than member, such as admin or creator, shows the hint.
           	 if(account.equals("member"))
           		 memberHintView.setVisibility(View.GONE);
           	 else{
           		 memberHintView.setVisibility(View.VISIBLE);
           	 }
            }
        }
    }

	
	private void setupInflater(Context context) {
		inflater = LayoutInflater.from(context);
		addHeader();
	}
	
	private void addHeader() {
		headerView = inflater.inflate(R.layout.member_listview_header, null, false);
		countView = (TextView)headerView.findViewById(R.id.memberCountTextView);
        memberHintView = (TextView)headerView.findViewById(R.id.tv_member_hint);
        // The hint starts hidden until updateHintVisibility finds the user is not a plain member.
        memberHintView.setVisibility(View.GONE);
        memberHintView.setOnClickListener(new HeaderClickListener(this));
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.listitem_height_simple)));
		addHeaderView(headerView);
	}
	
	
	private void initData(Context context) {
		members = new ArrayList();
		adapter = new MemberAdapter(this);		
	}

	
	public void setMemberCountTextView(int count) {
		if(countView != null) {
			// A count of zero or below hides the label with INVISIBLE, which keeps its space in
			// the header.
			if(count <= 0)
				countView.setVisibility(View.INVISIBLE);
			else {
				countView.setVisibility(View.VISIBLE);
				String countStr = String.valueOf(count);
				SpannableString ss = new SpannableString(countStr + " " + getContext().getString(R.string.qing_group_member_count));
	            // The size span covers the digits plus the following space. For example, count 12
	            // gives "12 " plus the label, with the span over indices 0 to 3.
	            ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.listitem_normal_size)), 0, countStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            countView.setText(ss);
			}			
		}
	}
	
		
	public void setItems(ArrayList members) {
		// Sorts the caller's list in place and keeps a reference to that same list rather than a
		// copy.
		Collections.sort(members, new MemberComparator(true));
		this.members = members;	
		// The hint is updated from the new list before the rows redraw.
		updateHintVisibility();
		adapter.notifyDataSetChanged();
		setMemberCountTextView(members.size());
	}
	
	public ArrayList getListData() {
		// Returns the live sorted list, not a copy.
		return members;
	}
	
	// Sort rank of a role: creator, then admin, then member.
	static int roleRank(String role) {
		// Unknown or null roles keep rank 0 and so sort together with creators.
		int rank = 0;
		if("creator".equals(role))
			rank = 0;
		else if("admin".equals(role))
			rank = 1;
		else if("member".equals(role))
			rank = 2;
		return rank;
	}

}
