/*
 * Builds tab views for a TabControl. Each findViewByName call inflates a new layout_home_tab,
 * using the control as parent for layout but not attaching it, and sets its text1 title to the
 * given name. The inflater comes from the control's context.
 */
package cn.norvavio.qing.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.TabControl;
import cn.norvavio.qing.widget.ViewFinder;

class TabViewFactory implements ViewFinder {

	public TabViewFactory(TabControl tabControl) {
		this.tabControl = tabControl;
		inflater = (LayoutInflater) tabControl.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View findViewByName(String name) {
		View tab = inflater.inflate(R.layout.layout_home_tab,
				tabControl, false);
		TextView title = (TextView) tab.findViewById(android.R.id.text1);
		title.setText(name);
		return tab;
	}

	private LayoutInflater inflater;
	private TabControl tabControl;

}
