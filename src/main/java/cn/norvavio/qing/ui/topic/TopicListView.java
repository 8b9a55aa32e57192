/*
 * A list view that owns the topic data, its TopicAdapter and the click listener. The constructor
 * inflates the header, creates the adapter over an empty list, attaches it, and installs
 * TopicItemClickListener. The adapter and the click listener read `topics`, `inflater3`,
 * `imageLoader` and `listener` directly, and call bindTags, bindItem, bindCount and isNotNote
 * while binding a row. setListData swaps the list and notifies the adapter.
 */
package cn.norvavio.qing.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;

public class TopicListView extends PullToRefreshView {

	/**
	 * These must stay 0 and 1, within the adapter's view-type count of 2.
	 */
	public static int TYPE_NORMAL = 0;
	public static int TYPE_NOTE = 1;
	
	ImageLoader imageLoader;

	LayoutInflater inflater3 = null;
	// save datas
	ArrayList topics = null;
	private TopicAdapter adapter = null;
	
	TopicListener listener;
	
	public TopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before addHeader, which inflates with `inflater3`.
		initInflater(context);
		addHeader();
		initAdapter(context);
		setAdapter(adapter);
		initItemClick();
	}
	
	public void setTopicListViewListener(TopicListener listener1) {
		this.listener = listener1;
	}
	
	private void initInflater(Context context) {
		inflater3 = LayoutInflater.from(context);
	}

	private void initAdapter(Context context) {
		topics = new ArrayList();
		adapter = new TopicAdapter(this);
	}

	private void addHeader() {
		LinearLayout headerView = (LinearLayout) inflater3.inflate(
				R.layout.topic_list_head, null);
		addHeaderView(headerView);
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Keeps the caller's list object itself, so TopicFragment's later addAll on its `topics`
	 * changes this same list.
	 */
	public void setListData(ArrayList topics1) {
		topics = topics1;
		adapter.notifyDataSetChanged();
	}

	void bindTags(ViewHolder holder, int position) {
		holder.typeIcon.setTag(holder);
		holder.countView.setTag(holder);
	}

	private void initItemClick() {
		this.setOnItemClickListener(new TopicItemClickListener(this));

	}
	
	final void bindItem(int position, ViewHolder holder, ActivityEntry entry) {
		// The type is taken again from the adapter, so the bottom bar matches the row's view type.
		int type = adapter.getItemViewType(position);
		if (TYPE_NOTE == type) {
			holder.typeIcon.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.GONE);
			holder.descText.setVisibility(View.GONE);
			holder.metaText.setVisibility(View.GONE);
		} else {
			assert isNotNote(entry);
			holder.typeIcon.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.VISIBLE);
			holder.descText.setVisibility(View.VISIBLE);
			holder.metaText.setVisibility(View.VISIBLE);	
			
			// Every non-note row reads `entry.file` and its creator. The meta line formats the
			// bullet string with an empty first argument and the file's modify time.
			holder.typeIcon.setImageResource(MimeIcons.getIconRes(entry.file.name));
			holder.titleText.setText(entry.file.name);
			holder.descText.setText(entry.file.creator.nickname);
	
			String metaString = QingApp.getInstance().getString(
					R.string.idiom_bullet, "",
					FormatUtils.formatEpochSeconds(entry.file.modifyTime)); 
			holder.metaText.setText(metaString);
		}
		
	}

	void bindCount(ViewHolder holder, ActivityEntry entry) {
		// The cast keeps only the low 32 bits of the long count. Counts of 99 or more show "99":
		// 150 shows "99", and 42 shows "42".
		int cnt = (int) entry.remarkCount;
		if (cnt >= 99){
			holder.countView.setText("99");
		} else {
			holder.countView.setText(cnt + "");
		}
	}
	
	boolean isNotNote(ActivityEntry entry) {
		// Case-insensitive, so "Note" counts as a note here; a null `ctype` counts as not a note.
		return !"note".equalsIgnoreCase(entry.ctype);
	}
}
