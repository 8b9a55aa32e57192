/*
 * Click handler for the first-run tip's OK button; it hides the tip view by setting it to GONE.
 */
package cn.norvavio.qing.ui.group;

import android.view.View;

class DismissTipListener implements View.OnClickListener {
	final FirstRunTipHelper helper;
	final View tipView;
	
	DismissTipListener(FirstRunTipHelper helper, View tipView) {
		this.helper = helper;
		this.tipView = tipView;
	}

	@Override
	public void onClick(View v) {
		tipView.setVisibility(View.GONE);
	}
	
}
