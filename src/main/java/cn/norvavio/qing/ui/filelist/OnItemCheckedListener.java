/*
 * Callback for when a row checkbox changes state in edit mode.
 */
package cn.norvavio.qing.ui.filelist;

import android.widget.CompoundButton;

public interface OnItemCheckedListener {
    
    public void onItemChecked(CompoundButton button, boolean isChecked);
}
