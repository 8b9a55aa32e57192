/*
 * Caches the four child views of one member row so that getView can rebind a recycled row without
 * looking them up again.
 */
package cn.norvavio.qing.ui.mention;

import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

public final class MemberViewHolder {
	ImageView faceView;
	ReEllipsizeTextView nameView;
	TextView roleView;
	ImageView checkView;
	final MemberAdapter adapter;

	public MemberViewHolder(MemberAdapter pAdapter) {
		adapter = pAdapter;
	}

}
