/*
 * When started, forces an immediate background load that writes its task to the upload record
 * database and returns the Boolean from insertItem.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.norvavio.qing.db.UploadRecordHelper;

class UploadLoader extends AsyncTaskLoader {
	
	public UploadLoader(Context context){
		super(context);
		uploader = new UploadRecordHelper(context);
	}
	
	
	@Override
	public Object loadInBackground() {	
		return performUpload();
		
	}

	public Boolean performUpload(){
		return uploader.insertItem(task);
	}
	
    @Override
    protected void onStartLoading(){
    	// forceLoad starts the load without waiting for a content change.
    	forceLoad();
    	super.onStartLoading();
    }


	private UploadTask task; 
	private UploadRecordHelper uploader;
}
