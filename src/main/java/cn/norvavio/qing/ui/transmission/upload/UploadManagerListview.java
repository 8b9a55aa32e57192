/*
 * An ExpandableListView that owns an UploadAdapter and acts as its button listener. It passes
 * pause taps on as onItemClick and delete taps as onItemCancel to an optional
 * UploadManagerListener. It starts with an empty group list, and setItems swaps in the caller's
 * groups and redraws. setListViewItemSubViewEnable sets the adapter's clickable flag, which
 * UploadClickListener clears after each accepted tap.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import java.util.ArrayList;

public class UploadManagerListview extends ExpandableListView implements UploadAdapterListener {
	
	private UploadManagerListener listener;
	public Context context;
	public LayoutInflater inflater;
	
	private UploadAdapter adapter = null;
	
	public UploadManagerListview(Context context, AttributeSet attrs){
		super(context,attrs);
		bindContext(context);
		// initAdapter must run before setAdapter, which would otherwise receive null.
		initAdapter(context);
		setAdapter(adapter);
		
	}
	
	private void bindContext(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	private void initAdapter(Context context){
		ArrayList groups = new ArrayList();
		adapter = new UploadAdapter(context,groups);
		adapter.setListener(this);
	}
	
	
	public void setUploadManagerListviewListener(UploadManagerListener listener){
		try{
			this.listener = listener;
		}catch(ClassCastException e){
			throw new ClassCastException(listener.toString()+" must implement UploadManagerListview.UploadManagerListviewListener");
		}
	}
	
	public void setItems(ArrayList groups){
		// The adapter keeps the caller's list itself, so later changes to it appear after the next
		// notifyDataSetChanged.
		adapter.groups = groups;
		adapter.notifyDataSetChanged();
	}
	
	
	public void setListViewItemSubViewEnable(boolean enable){
		adapter.clickable = enable;
	}
	
	
	@Override
	public void onPauseClick(int groupPosition, int childPosition){
		if(listener != null){
			listener.onItemClick(groupPosition, childPosition);
		}
	}
	
	@Override
	public void onDeleteClick(int groupPosition, int childPosition){
		if(listener != null){
			listener.onItemCancel(groupPosition, childPosition);
		}
	}
	
}
