/*
 * Binds the two-level download list: group 0 holds unfinished or failed tasks, and group 1 holds
 * finished, successful ones. Each child row shows the file's icon, name, size or status, a
 * progress bar, and up to two action buttons. Each button gets an ItemTag and an
 * ActionClickListener that report back through DownloadManagerAdapterListener. data is replaced
 * from outside by DownloadManagerListview.setData, and the itemClickEnabled flag is shared with
 * ActionClickListener and the list view.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadManagerAdapter extends BaseExpandableListAdapter {
	
	/**
	 * These group indexes must match the order in which DownloadManagerFragment.partitionItems
	 * adds its two lists.
	 */
	public static int GROUP_UNFINISHED = 0;
	public static int GROUP_FINISHED = 1;
	public static int ACTION_LEFT = 0;
	public static int ACTION_RIGHT = 1;
	
	public Context context;
	/**
	 * This is a list of groups, and each group is an ArrayList of DownloadTask2. A group's index
	 * is its group position.
	 */
	public ArrayList data; 
	/**
	 * When false, ActionClickListener ignores button taps. A tap clears it, and the fragment sets
	 * it again once the list is shown.
	 */
	public boolean itemClickEnabled; 
	DownloadManagerAdapterListener listener = null;
	
	public DownloadManagerAdapter(Context context, ArrayList data){
		this.context = context;
		this.data = data;
		itemClickEnabled = true;
	}
	
	public void setListener(DownloadManagerAdapterListener listener){
		try{
			this.listener = listener;
		}catch(ClassCastException e){
			throw new ClassCastException(listener.toString() + " " +
										"must implement DownloadManagerAdapter.DownloadManagerAdapterListener");
		}
	}
	
	/**
	 * This throws IndexOutOfBoundsException if either position is outside data. Callers pass
	 * positions that come from the current data.
	 */
	public DownloadTask2 getChildItem(int groupPos, int childPos){
		ArrayList childItems = (ArrayList)data.get(groupPos);
		DownloadTask2 childItem = (DownloadTask2)childItems.get(childPos);
		return childItem;
	}
	
	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return this.getChildItem(groupPosition, childPosition);
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled row views keep their ViewHolder in the view tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_mgr_listview_item, null);
			holder = new ViewHolder(this);		
			holder.icon = (ImageView) convertView.findViewById(R.id.download_item_icon);		
			holder.titleView = (ReEllipsizeTextView) convertView.findViewById(R.id.download_item_title);
			holder.detailView = (ReEllipsizeTextView) convertView.findViewById(R.id.download_item_title2);
			holder.statusView = (ReEllipsizeTextView) convertView.findViewById(R.id.download_item_title3);
			holder.progressView = (ImageView) convertView.findViewById(R.id.item_percentage);
			holder.progressTrack = (ImageView) convertView.findViewById(R.id.item_percentage_track);
			holder.leftButton = (ImageView) convertView.findViewById(R.id.main_action);
			holder.rightButton = (ImageView) convertView.findViewById(R.id.second_action);		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled view may have shown the status line for a finished row, so it is hidden first
		// and shown again only in that case.
		holder.statusView.setVisibility(View.GONE);
		
		// Tags and listeners are rebuilt on every bind because a recycled view can now show a
		// different position.
		ItemTag leftButtonTag = new ItemTag(this, groupPos, childPos, DownloadManagerAdapter.ACTION_LEFT);
		holder.leftButton.setTag(leftButtonTag);
		holder.leftButton.setOnClickListener(new ActionClickListener(this));
		
		ItemTag rightButtonTag = new ItemTag(this, groupPos, childPos, DownloadManagerAdapter.ACTION_RIGHT);
		holder.rightButton.setTag(rightButtonTag);
		holder.rightButton.setOnClickListener(new ActionClickListener(this));
		
		DownloadTask2 item = this.getChildItem(groupPos, childPos);
		
		holder.icon.setImageResource(MimeIcons.getTypeIconRes(item.savePath));
		// title and icon both come from savePath, which DownloadTask sets to the file name chosen
		// on disk.
		holder.titleView.setText(item.savePath);
		//默认的大小文字显示颜色
		holder.detailView.setTextColor(context.getResources().getColor(R.color.interaction_item_light_gray_text));
		//默认的背景色
		convertView.setBackgroundResource(R.color.alert_color);
		
		//完成
		if(item.state == RequestState.RequestState_finish){
			//成功下载
			if(item.checked){
				// A successful download hides both buttons and shows the size, the relative finish
				// time, and a status line built from the saved path.
				holder.leftButton.setVisibility(View.GONE);
				holder.rightButton.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.featured_color);
				String downloadText = String.format(Locale.US, "%1$s, %2$s ",
													FormatUtils.formatFileSize(item.downloadedBytes),
													FormatUtils.formatRelativeTime(item.lastModified));
				holder.detailView.setText(downloadText);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(context.getString(R.string.download_status_format, item.displayName));
			}
			//下载失败
			else{
				// A failed download shows both buttons, retry on the left and cancel on the right.
				// The detail line shows serverPath, which finishDownload fills with the error
				// message.
				holder.leftButton.setVisibility(View.VISIBLE);
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.detailView.setTextColor(context.getResources().getColor(R.color.txt_readonly_mode));
				holder.detailView.setText(item.serverPath);
			}
		}
		//未完成
		else{
			// Running and waiting tasks show only the right-hand (cancel) button.
			holder.leftButton.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.VISIBLE);
			//下载中
			if(item.state == RequestState.RequestState_begin){
				// finishDownload resets retryLimit to 3, and the download loop lowers it before
				// each new attempt. So 2 or less means a retry is in progress, and the row says so
				// next to the size.
				if (item.retryLimit <= 2) {
					holder.detailView.setText(String.format(Locale.US, "%1$s, %2$s",
															FormatUtils.formatFileSize(item.downloadedBytes),
															context.getString(R.string.retrying_url)));
				} else {
					holder.detailView.setText(FormatUtils.formatFileSize(item.downloadedBytes));
				}
			}
			//等待中
			else{
				holder.detailView.setText(context.getString(R.string.transfer_waiting));
			}
		}
		
		//百分比
		int progressTrackWidth = holder.progressTrack.getWidth(); 
		// Before the first layout the track width is 0, so the bar is left as it is.
		if(progressTrackWidth>0){			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.progressView.getLayoutParams();
			// percent runs from 0 to 100. For example, a 200 px track at 45 percent gives a bar
			// width of 90.
			layoutParams.width = (int)(progressTrackWidth*(item.info.percent/100f));
			//只有已经完成而且成功下载的时候才不显示进度条，其他状态都应该显示进度条
			if(item.state == RequestState.RequestState_finish && item.checked)
				layoutParams.width = 0;
			holder.progressView.setLayoutParams(layoutParams);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		// This throws if groupPos is outside data. showItems always supplies both groups.
		return ((ArrayList)data.get(groupPos)).size();
	}
	
	public ArrayList getGroupItems(int groupPos){
		return (ArrayList)data.get(groupPos);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}
	
	public Object getGroup(int groupPosition){
		return this.getGroupItems(groupPosition);
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_mgr_listview_group, null);
			holder = new ViewHolder(this);		
			holder.titleView = (ReEllipsizeTextView) convertView.findViewById(R.id.download_item_group_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any group other than 0 gets the finished title. Both titles include the group's child
		// count.
		if(groupPos==GROUP_UNFINISHED)
			holder.titleView.setText(context.getString(R.string.download_status_unfinished, getChildrenCount(groupPos)));
		else
			holder.titleView.setText(context.getString(R.string.download_status_finished, getChildrenCount(groupPos)));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		// Rows must be selectable so that ChildClickListener receives taps on them.
		return true;
	}

}
