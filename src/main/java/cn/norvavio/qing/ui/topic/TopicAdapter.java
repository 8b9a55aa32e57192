/*
 * Backs the topic list with the `topics` list owned by TopicListView. Each row is inflated from
 * `topic_list_item` only when no recycled view is passed in, and its child views are cached in a
 * ViewHolder stored as the row's tag. getView fills the author, avatar, time, title, note summary
 * and join summary itself, then hands the bottom bar and the count to TopicListView's bindItem and
 * bindCount. Rows come in two view types, note and normal, chosen by the entry's `ctype`.
 */
package cn.norvavio.qing.ui.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.widget.EmotionTextView;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class TopicAdapter extends BaseAdapter {
	/**
	 * Every call reads `topics`, `inflater3` and `imageLoader` from this view at call time, so a
	 * list swapped in by setListData is used from the next call on.
	 */
	final TopicListView listView;
	
	public TopicAdapter(TopicListView listView1) {
		super();
		this.listView = listView1;
	}

	@Override
	public int getCount() {
		return listView.topics.size();
	}

	@Override
	public Object getItem(int position) {
		return listView.topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, and TopicItemClickListener uses it as the index into
		// `topics`.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		ActivityEntry entry = (ActivityEntry) listView.topics.get(position);
		// Only an exact, case-sensitive "note" gives TYPE_NOTE; any other value, including null,
		// gives TYPE_NORMAL.
		return "note".equals(entry.ctype) ? TopicListView.TYPE_NOTE : TopicListView.TYPE_NORMAL;
	}
	
	@Override
	public int getViewTypeCount() {
		// The framework expects every getItemViewType result to lie in 0 to count-1, so this must
		// cover TYPE_NORMAL (0) and TYPE_NOTE (1).
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Lookups run once per inflated row; a recycled row already carries its holder as the tag.
		if (convertView == null) {
			convertView = listView.inflater3.inflate(
					R.layout.topic_list_item, parent, false);

			holder = new ViewHolder(listView);
			holder.rootView = convertView.findViewById(R.id.item_root);
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.heading);
			holder.title = (ReEllipsizeTextView) convertView
					.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.author = (TextView) convertView.findViewById(R.id.intro);
			
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.topic_content_layout);

			holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.bottom_bar);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
			holder.titleText = (ReEllipsizeTextView) convertView.findViewById(R.id.title_text);
			holder.descText = (ReEllipsizeTextView) convertView.findViewById(R.id.desc_text);
			holder.metaText = (ReEllipsizeTextView) convertView.findViewById(R.id.meta_text);
			
			holder.summary = (EmotionTextView) convertView.findViewById(R.id.summary);
			holder.extraText = (EmotionTextView) convertView.findViewById(R.id.extra_text);

			holder.countView = (TextView) convertView.findViewById(R.id.count_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Makes the holder reachable from the type icon and the count view through their tags.
		listView.bindTags(holder, position);

		// bind title
		ActivityEntry obj = (ActivityEntry) listView.topics.get(position);
		holder.title.setText(obj.editor.nickname);
		
		// bind avatar
		if (listView.imageLoader != null) {
			// default_avatar serves as both the placeholder and the failure image; the avatar is
			// left unset when no loader was given.
			listView.imageLoader.display(
					holder.avatar,
					"user_face",
					obj.editor.pic, 
					R.drawable.default_avatar,
					R.drawable.default_avatar);
		}


		// bind time
		String timeText = FormatUtils.formatEpochSeconds(obj.mtime);
		holder.time.setText(timeText);
		
		// bind post
		holder.author.setText(obj.title);
		
		// Only note entries show the extra line, filled from the note's summary.
		if (listView.isNotNote(obj)) {
			holder.extraText.setVisibility(View.GONE);
		} else {
			holder.extraText.setText(obj.note.summary);
			holder.extraText.setVisibility(View.VISIBLE);
		}
		
		// The summary shows only when `detail` equals the localized join string, using the last
		// remark or a fixed text. Every branch sets visibility, because a recycled row keeps its
		// previous state.
		if (QingApp.getInstance().getString(
				R.string.idiom_join_team).equals(obj.detail)) {
			holder.summary.setVisibility(View.VISIBLE);
			if (obj.lastRemark != null) {
				holder.summary.setText( obj.lastRemark.content);
			} else {
				holder.summary.setText(QingApp.getInstance().getString(
						R.string.team_detail_post));
			}
		} else {
			holder.summary.setVisibility(View.GONE);
		}
		
		// bind bottom
		listView.bindItem(position, holder, obj);
	
		// bind count
		listView.bindCount(holder, obj);
		
		
		return convertView;
	}

}
