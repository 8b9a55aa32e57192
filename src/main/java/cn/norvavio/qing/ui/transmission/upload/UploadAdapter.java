/*
 * Feeds an ExpandableListView with upload tasks held as a list of groups, each group an ArrayList
 * of UploadTask. Group 0 gets the uploading title and any other index the finished title, each
 * showing its child count. Each child row shows the file's icon, name, a status line and a
 * progress bar, plus pause and delete buttons. Each button carries an UploadViewTag with its
 * group, child position and action, which UploadClickListener reads before calling the listener.
 * The clickable flag is shared with UploadClickListener, which clears it on the first accepted
 * tap.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;
import java.util.Locale;

public class UploadAdapter extends BaseExpandableListAdapter {

	/**
	 * getGroupView compares only against GROUP_UPLOADING, so every other group index gets the
	 * finished title.
	 */
	public static int GROUP_UPLOADING = 0;	
	public static int GROUP_FINISHED = 1;
	
	/**
	 * Values stored in UploadViewTag.action and compared in UploadClickListener.onClick.
	 */
	public static int ACTION_PAUSE = 0;   //暂停操作
	public static int ACTION_DELETE = 1;  //删除操作
	
	/**
	 * Each element must be an ArrayList of UploadTask, since the accessors cast to both;
	 * UploadManagerListview.setItems replaces this list.
	 */
	public ArrayList groups;
	public Context context;
	
	/**
	 * Package-private so UploadClickListener can call it directly; stays null until setListener
	 * runs, and the click listener checks for that.
	 */
	UploadAdapterListener listener = null;
	
	/**
	 * UploadClickListener clears this on the first accepted tap; only outside code sets it true
	 * again, e.g. UploadManagerListview.setListViewItemSubViewEnable.
	 */
	public boolean clickable;
	
	public UploadAdapter(Context context,ArrayList groups) {
		this.context = context;
		this.groups = groups;
		clickable = true;
	}
	
	public void setListener(UploadAdapterListener listener){
		try{
			this.listener = listener;
		}catch(ClassCastException e){
			throw new ClassCastException(listener.toString()+" must implement UploadManagerAdapter.UploadManagerAdapterListener");
		}
	}
    public ArrayList getGroupItems(int groupPosition)
    {
    	return (ArrayList)groups.get(groupPosition);
    }
	
    public UploadTask getTask(int groupPosition, int childPosition) {
        // Positions outside the groups throw IndexOutOfBoundsException, and an element of the
        // wrong type throws ClassCastException.
        return (UploadTask)((ArrayList)groups.get(groupPosition)).get(childPosition);
    }

	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList)groups.get(groupPosition)).size();
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
        return getTask(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItems(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so an id names a slot, not a task.
        return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		UploadViewHolder holder = null;

        // A recycled row keeps the holder stored in its tag, so findViewById runs only for freshly
        // inflated rows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.upload_explistview_group_view, null);

            holder = new UploadViewHolder(this);
            holder.titleView = (ReEllipsizeTextView)convertView.findViewById(R.id.upload_item_group_title);
            convertView.setTag(holder);
        } else {
            holder = (UploadViewHolder)convertView.getTag();
        }
        
        if (groupPosition == GROUP_UPLOADING) {
            // The format string gets the child count, e.g. three tasks in group 0 put 3 into the
            // uploading title.
            holder.titleView.setText(context.getString(R.string.upload_group_uploading, getChildrenCount(groupPosition)));
        } else {
            holder.titleView.setText(context.getString(R.string.upload_group_finished, getChildrenCount(groupPosition)));
        }
        
        return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		UploadViewHolder holder = null;

		UploadViewTag tag;

        // Child rows use a separate layout and a holder that fills every field, not only
        // titleView.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.upload_explistview_child_view, null);

            holder = new UploadViewHolder(this);
            holder.icon = (ImageView)convertView.findViewById(R.id.upload_item_child_tag_imageview);
            holder.titleView = (ReEllipsizeTextView)convertView.findViewById(R.id.upload_item_child_title);
            holder.subtitleView = (ReEllipsizeTextView)convertView.findViewById(R.id.upload_item_child_content);
            holder.progressBar =  (ImageView)convertView.findViewById(R.id.upload_item_child_progresslayout_imageview_bi);           
            holder.progressContainer =  (ImageView)convertView.findViewById(R.id.upload_item_child_progresslayout_imageview_m);           
            holder.pauseButton =  (ImageView)convertView.findViewById(R.id.upload_item_child_pause_btn);
            holder.deleteButton =  (ImageView)convertView.findViewById(R.id.upload_item_child_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (UploadViewHolder)convertView.getTag();
        }
        
        //操作绑定
        tag = new UploadViewTag(this, groupPosition, childPosition, ACTION_PAUSE);
        // Tags and listeners are set on every call, not just on inflation, because a recycled row
        // may now show a different position.
        holder.pauseButton.setTag(tag);
        holder.pauseButton.setOnClickListener(new UploadClickListener(this));
        
        tag = new UploadViewTag(this, groupPosition, childPosition, ACTION_DELETE);
        holder.deleteButton.setTag(tag);
        holder.deleteButton.setOnClickListener(new UploadClickListener(this));
        
        UploadTask task = getTask(groupPosition, childPosition);
        
        // Icon, title, subtitle colour and background are reset on each bind so a recycled row
        // drops the error colour or gradient left by another task.
        holder.icon.setImageResource(MimeIcons.getTypeIconRes(task.fileName));
        holder.titleView.setText(task.fileName);
        holder.subtitleView.setTextColor(context.getResources().getColor(R.color.text_subtitle));
        convertView.setBackgroundResource(R.color.list_item_bg);
        
        if (task.state == RequestState.RequestState_finish) {  //任务已完成
            // A finished, checked task hides both buttons and shows the value in lastModified as a
            // file size, then the relative finish time.
            if (task.checked) {//任务上传成功
                holder.pauseButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.gradient_background);
            	String str = String.format(Locale.US, "%1$s, %2$s",
            			FormatUtils.formatFileSize(task.lastModified),
            			FormatUtils.formatRelativeTime(task.finishTime));
                holder.subtitleView.setText(str);
            } else  {//任务上传失败
                // A finished, unchecked task shows both buttons and its errorMessage in the error
                // colour.
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.text_subtitle_error));
                holder.subtitleView.setText(task.errorMessage);
            }
        } else {  //任务未完成
            // Unfinished tasks show only the delete button.
            holder.pauseButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            
            if (task.state == RequestState.RequestState_begin) { //任务正在上传
            	String filesize = FormatUtils.formatFileSize(task.lastModified);
            	String str = filesize;
            	// UploadTask starts retryCount at 3 and doUpload lowers it on each retried
            	// failure, so the retrying label appears from the first retry on.
            	if(task.retryCount <= 2)
            		str = String.format(Locale.US, "%1$s, %2$s",
            			FormatUtils.formatFileSize(task.lastModified), context.getString(R.string.action_retrying));

            	holder.subtitleView.setText(str);
            } else { //任务正在等待
            	// Any state other than finish or begin shows uploading once doUpload has set the
            	// uploading flag, and the waiting label before that.
            	String str = task.uploading ? 
            			String.format(Locale.US, "%1$s, %2$s",FormatUtils.formatFileSize(task.lastModified),context.getString(R.string.upload_uploading))
            			: String.format(Locale.US, "%1$s, %2$s",FormatUtils.formatFileSize(task.lastModified),context.getString(R.string.upload_task_wait));
            	holder.subtitleView.setText(str);

            }
            
        }
        
        //计算进度条
        int containerWidth = holder.progressContainer.getWidth();
        // getWidth is 0 until the container has been laid out, so the bar is sized only after a
        // layout pass. Example: a 200 px container at 45 percent gives a 90 px bar; a successful
        // upload is forced to 0 px.
        if (containerWidth > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.progressBar.getLayoutParams();
            layoutParams.width = (int)((float)containerWidth * (task.info.percent / 100F));
            if (task.state == RequestState.RequestState_finish && task.checked) {
            	layoutParams.width = 0;
            }
            holder.progressBar.setLayoutParams(layoutParams);
        }
        
		return convertView;
	}


}
