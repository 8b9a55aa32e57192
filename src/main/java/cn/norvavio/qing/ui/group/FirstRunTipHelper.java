/*
 * Inflates a tip in the group screen when its SyncCheckTask base calls onRefresh, and getCacheKey
 * gives that base the key GROUP_FIRST_IN. onRefresh inflates the first_run_tip stub found in
 * rootView and wires the tip's OK text to a DismissTipListener that hides it again.
 */
package cn.norvavio.qing.ui.group;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.reusable.SyncCheckTask;

class FirstRunTipHelper extends SyncCheckTask {

	final GroupFragment owner;
	final View rootView;
	
	FirstRunTipHelper(GroupFragment owner, Context context, View rootView) {
		super(context);
		this.owner = owner;
		this.rootView = rootView;
	}

	@Override
	protected String getCacheKey() {
		return GROUP_FIRST_IN;
	}

	@Override
	protected void onRefresh() {
		ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.first_run_tip);
		View tipView = viewStub.inflate();
		TextView ok = (TextView) tipView.findViewById(R.id.textViewOK);
		ok.setOnClickListener(new DismissTipListener(this, tipView));
	}
	
	static final String GROUP_FIRST_IN = "firstin_group";

}
