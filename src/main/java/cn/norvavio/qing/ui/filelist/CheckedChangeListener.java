/*
 * Per-row checkbox listener that FileListAdapter creates for one list position. On each toggle it
 * records the state for that position, adds the row's FileItem to the checked list (once) or
 * removes it, and then tells the adapter's OnItemCheckedListener, if one is set.
 */
package cn.norvavio.qing.ui.filelist;

import android.widget.CompoundButton;

import cn.norvavio.qing.sync.model.FileItem;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    
    final FileListAdapter owner;
    
    private int position;
    
    public CheckedChangeListener(FileListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        FileItem item = (FileItem) owner.getItems().get(position);
        owner.checkedStates.put(position, isChecked);
        if (!isChecked) {
            owner.checkedItems.remove(item);
        } else {
            if (!owner.checkedItems.contains(item)) {
                owner.checkedItems.add(item);
            }
        }
        
        if (owner.checkListener != null) {
            owner.checkListener.onItemChecked(btn, isChecked);
        }
    }
}
