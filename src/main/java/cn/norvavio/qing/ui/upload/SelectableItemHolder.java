package cn.norvavio.qing.ui.upload;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

/**
 * View holder caching a selectable row's layout, icon, name, detail text and checkbox;
 * ItemCheckedListener recolours its container.
 */
class SelectableItemHolder {

	LinearLayout container;
	ImageView icon;
	ReEllipsizeTextView name;
	TextView info;
	CheckBox checkBox;

}
