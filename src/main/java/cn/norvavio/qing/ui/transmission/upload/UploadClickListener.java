/*
 * Turns taps on a row's pause or delete button into listener calls, using the UploadViewTag stored
 * on the tapped view. The first accepted tap clears the adapter's clickable flag. Later taps on
 * any row are then ignored until outside code sets it again.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.view.View;

// View的各类点击事件Action
class UploadClickListener implements android.view.View.OnClickListener {

	UploadClickListener(UploadAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		if (adapter.clickable) {//防重复过于迅速点击机制
			adapter.clickable = false;
		    UploadViewTag viewTag = (UploadViewTag)view.getTag();
		    if (viewTag.action == UploadAdapter.ACTION_PAUSE && adapter.listener != null) {
		    	adapter.listener.onPauseClick(viewTag.groupPosition,viewTag.childPosition);
		    }
		    
		    if(viewTag.action == UploadAdapter.ACTION_DELETE && adapter.listener != null){
		    	adapter.listener.onDeleteClick(viewTag.groupPosition,viewTag.childPosition);
		    }
        }
	}

	final UploadAdapter adapter;
}
