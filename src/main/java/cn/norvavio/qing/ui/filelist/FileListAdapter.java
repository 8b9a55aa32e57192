/*
 * Adapter that draws FileItem rows and, in edit mode, tracks a selection in two parallel
 * structures: checkedStates maps list positions to flags, and checkedItems holds the checked
 * FileItem objects. setEditMode(true) must run before any selection call, because
 * initSelectionState is what creates both structures, and leaving edit mode keeps them. Row
 * checkboxes change the selection through CheckedChangeListener, while selectAll and
 * setItemChecked change it directly and redraw.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;
import cn.norvavio.qing.R;

public class FileListAdapter extends FileItemAdapter {
    
    /**
     * Optional; CheckedChangeListener calls it after the selection has been updated.
     */
    OnItemCheckedListener checkListener;

    /**
     * Keys are list positions 0..n-1, filled by initSelectionState, so the index loops below can
     * use size() as the item count.
     */
    SparseBooleanArray checkedStates;
    
    ArrayList checkedItems;
    
    private boolean inEditMode = false;
    
    private boolean allSelected = false;
    
    /**
     * Holder of the row that last went through getView; bindItemView reads it, so it is valid only
     * right after getView sets it.
     */
    private ItemViewHolder viewHolder;
    
    public FileListAdapter(Context context, ArrayList<FileItem> children) {
        super(context, children);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener 
            onItemCheckedListener) {
        checkListener = onItemCheckedListener;
    }
    
    /**
     * Sets every tracked position. checkedItems is cleared and refilled on each pass, so it ends
     * up holding all items when checked is true and empty otherwise. An empty checkedStates leaves
     * checkedItems untouched.
     */
    public void selectAll(boolean checked) {
        allSelected = checked;
        
        for (int i = 0; i < checkedStates.size(); ++i) {
            checkedStates.put(i, checked);
            checkedItems.clear();
            if (checked) {
                checkedItems.addAll(getItems());
            }
        }
            
        notifyDataSetChanged();
    }
    
    /**
     * Clear all selected items.
     */
    private void initSelectionState() {
        if (checkedStates == null) {
            checkedStates = new SparseBooleanArray();
        } else {
            checkedStates.clear();
        }
        
        // Adds one false entry per current item; for example, five items give keys 0 to 4.
        for (int i = 0; i < getItems().size(); ++i) {
            checkedStates.put(i, false);
        }
        
        if (checkedItems == null) {
            checkedItems = new ArrayList<FileItem>();
        } else {
            checkedItems.clear();
        }
    }
    
    /**
     * Get the checked items count.
     */
    public int getCheckedCount() {
        // Counts the true flags, and returns 0 while checkedStates is still null because edit mode
        // was never entered.
        int count = 0;
        if (checkedStates != null) {
            for (int i = 0; i < checkedStates.size(); ++i) {
                if (checkedStates.get(i)) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Get the checked items.
     */
    public ArrayList getCheckedItems() {
        // Returns the adapter's own list, not a copy, so callers see later changes and can make
        // them.
        return checkedItems;
    }
    
    /**
     * Checked a item.
     */
    public void setItemChecked(int position,boolean value) {
        
        // Needs both selection structures, so edit mode must have been entered. The contains check
        // keeps a FileItem from being added twice.
        checkedStates.put(position, value);
        FileItem item = (FileItem) getItems().get(position);
        
        if (!value) {
            checkedItems.remove(item);
        } else {
            if (!checkedItems.contains(item)) {
                checkedItems.add(item);
            }
        }
        
        notifyDataSetChanged();
    }
    
    public boolean isItemChecked(int position) {
        // SparseBooleanArray returns false for a position that has no entry.
        return checkedStates.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            // Inflated without a parent. The holder is stored as the view's tag so recycled rows
            // skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_net_file_list, null, false);
            viewHolder = new ItemViewHolder();
            viewHolder.thumbnail = 
                    (ImageView) convertView.findViewById(R.id.file_icon);
            viewHolder.nameView = 
                    (ReEllipsizeTextView) convertView.findViewById(R.id.file_title);
            viewHolder.subtitleView = 
                    (ReEllipsizeTextView) convertView.findViewById(R.id.file_detail);
            viewHolder.sizeView = 
                    (TextView) convertView.findViewById(R.id.file_msg_num);
            viewHolder.badgeView = 
                    (ImageView) convertView.findViewById(R.id.file_remard_icon);
            viewHolder.checkBox = 
                    (CheckBox) convertView.findViewById(R.id.item_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        
        // Must come after the holder is assigned above, because bindItemView works on the
        // viewHolder field.
        bindItemView(position);
        
        return convertView;
    }
    
    private void bindItemView(int position) {
        
        FileItem fileItem = (FileItem)super.getItems().get(position);
        
        // Folders get a fixed icon; files get an icon chosen from the file name.
        if (fileItem.isFolder()) {
            viewHolder.thumbnail
                    .setImageResource(R.drawable.upload_folder_icon);
        } else {
            viewHolder.thumbnail
                    .setImageResource(MimeIcons.getIconRes(fileItem.name));
        }
        viewHolder.nameView.setText(fileItem.name);
        viewHolder.subtitleView.setText(formatSubtitle(fileItem));
        
        if (inEditMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.sizeView.setVisibility(View.GONE);
            viewHolder.badgeView.setVisibility(View.GONE);
            // The listener is replaced before setChecked so that, on a recycled row, the state
            // change applies to this position and not the row's previous one. setChecked calls the
            // listener only when the state actually changes.
            viewHolder.checkBox.setOnCheckedChangeListener(
                    new CheckedChangeListener(this, position));
            viewHolder.checkBox.setChecked(checkedStates.get(position));
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            if (fileItem.isFolder()) {
                viewHolder.sizeView.setVisibility(View.GONE);
                viewHolder.badgeView.setVisibility(View.GONE);
            } else {
                // Outside edit mode, files show the badge icon, and show a count only when
                // badgeCount is non-zero; for example, 3 is shown as "3".
                viewHolder.badgeView.setVisibility(View.VISIBLE);
                if (fileItem.badgeCount != 0) {
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    viewHolder.sizeView.setText(String.valueOf(fileItem.badgeCount));
                } else {
                    viewHolder.sizeView.setVisibility(View.GONE);
                }
            }
        }
    }

    private String formatSubtitle(FileItem item) {
        // Fills the localized format with the item's detail text first and the formatted size
        // second.
        return String.format(context.getString(R.string.filelist_item_detail_format),
                item.detail,
                FormatUtils.formatFileSize(item.size));
    }
    
    public void setEditMode(boolean editMode) {
        this.inEditMode = editMode;
        
        // Entering edit mode starts with an empty selection; leaving it keeps the old state until
        // edit mode is entered again.
        if (inEditMode) {
            initSelectionState();
        }
        
        notifyDataSetChanged();
    }
    
    public boolean isEditMode() {
        return inEditMode;
    }
}
