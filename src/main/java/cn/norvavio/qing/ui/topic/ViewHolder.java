/*
 * Caches one row's child views, looked up once in TopicAdapter.getView and stored as the row's
 * tag, so recycled rows skip findViewById. TopicListView.bindTags also stores it as the tag of
 * `typeIcon` and `countView`.
 */
package cn.norvavio.qing.ui.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.qing.widget.EmotionTextView;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public final class ViewHolder {
	public View rootView;
	public ImageView avatar; 
	public ReEllipsizeTextView title;
	public TextView time;
	public TextView author;
	public LinearLayout container;
	public EmotionTextView summary;
	
	/**
	 * Set once in the constructor to the list that created the row.
	 */
	final TopicListView listView;
	
	public ViewHolder(TopicListView listView) {
		super();
		this.listView = listView;
	}
	
	public EmotionTextView extraText;
	// the item bottom bar
	public View bottomBar;
	public ImageView typeIcon;
	public ReEllipsizeTextView titleText;
	public ReEllipsizeTextView descText;
	public ReEllipsizeTextView metaText;
	
	public TextView countView;
	
}
