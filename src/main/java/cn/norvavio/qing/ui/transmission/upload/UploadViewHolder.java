/*
 * Caches a row's child views in the row's tag so the adapter looks them up only when a row is
 * inflated; group rows fill only titleView.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

public final class UploadViewHolder {
	
	ImageView icon;
	ReEllipsizeTextView titleView,subtitleView;
	ImageView progressBar,progressContainer;
	ImageView pauseButton,deleteButton;

    final UploadAdapter adapter;
    
	public UploadViewHolder(UploadAdapter adapter){
		this.adapter = adapter;
	}

}
