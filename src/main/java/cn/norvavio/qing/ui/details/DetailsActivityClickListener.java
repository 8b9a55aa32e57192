/*
 * Click handler that makes a click on any view call loadContent() on the DetailsActivity it was
 * built with.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

class DetailsActivityClickListener implements View.OnClickListener {

	final DetailsActivity activity;
	
	DetailsActivityClickListener(DetailsActivity act){
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.loadContent();
	}

}
