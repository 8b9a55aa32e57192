/*
 * ExpandableListView that creates and owns its DownloadManagerAdapter. It receives the adapter's
 * button callbacks and forwards the left button as onRetry and the right button as onCancel to a
 * DownloadManagerListviewListener, which is the fragment. The fragment feeds it data through
 * setData and opens or closes the row-button gate through setListViewItemSubViewEnable.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import java.util.ArrayList;

public class DownloadManagerListview extends ExpandableListView implements DownloadManagerAdapterListener {
	
	public LayoutInflater inflater;
	public Context context;
	private DownloadManagerAdapter adapter = null;
	private DownloadManagerListviewListener listener;
	
	
	/**
	 * This is the only constructor, and it takes an AttributeSet, so the view is created from a
	 * layout.
	 */
	public DownloadManagerListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initInflater(context);
		// The adapter starts with an empty group list, so getGroupCount is 0 until setData runs.
		initAdapter(context);
		this.setAdapter(adapter);
	}
	
	private void initInflater(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	private void initAdapter(Context context){
		ArrayList data = new ArrayList();
		adapter = new DownloadManagerAdapter(context, data);	
		adapter.setListener(this);
	}
	
	public void setDownloadManagerListviewListener(DownloadManagerListviewListener listener){
		try{
			this.listener = listener;
		}catch(ClassCastException e){
			throw new ClassCastException(listener.toString() + " " +
										"must implement DownloadManagerListview.DownloadManagerListviewListener");
		}
	}
	
	public void setData(ArrayList data){
		// The adapter keeps this same list rather than a copy, so later changes to it show up on
		// the next notify.
		adapter.data = data;
		adapter.notifyDataSetChanged();
	}
	
	public void setListViewItemSubViewEnable(boolean enable){
		adapter.itemClickEnabled = enable;
	}

	@Override
	public void onFirstAction(int groupPos, int childPos) {
		// Taps before a listener is set are dropped. The adapter's click flag stays cleared in
		// that case.
		if(listener!=null)
			listener.onRetry(groupPos, childPos);
	}

	@Override
	public void onSecondAction(int groupPos, int childPos) {
		if(listener!=null)
			listener.onCancel(groupPos, childPos);	
	}

}
