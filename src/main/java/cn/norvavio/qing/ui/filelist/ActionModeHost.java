/*
 * Lets a host start a support action mode with a given callback.
 */
package cn.norvavio.qing.ui.filelist;

import android.support.v7.view.ActionMode;

public interface ActionModeHost {
	ActionMode startSupportActionMode(ActionMode.Callback callback);
}
