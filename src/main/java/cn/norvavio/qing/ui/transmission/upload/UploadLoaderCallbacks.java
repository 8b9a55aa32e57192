/*
 * Hands LoaderManager a single UploadLoader created in the constructor and forwards each finished
 * load's Boolean to an optional UploadResultListener. onCreateLoader ignores its id and arguments
 * and returns that same loader every time. Results are dropped while no listener is set.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class UploadLoaderCallbacks implements LoaderManager.LoaderCallbacks {

	private UploadResultListener listener;


	public UploadLoaderCallbacks(Context context){
		loader = new UploadLoader(context);
	}
	
	public void setListener(UploadResultListener listener){
		this.listener = listener;
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args){
		return loader;
	}

    public void deliverResult(Loader loader, Boolean result) {
    	 if (listener != null) {
    		 listener.onUploadResult(loader, result);
         }

    }
	

	@Override
	public void onLoaderReset(Loader loader){
		
	}


	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		// The cast relies on UploadLoader.loadInBackground returning a Boolean.
		deliverResult(loader, (Boolean)obj);
		
	}


	private UploadLoader loader;
}
