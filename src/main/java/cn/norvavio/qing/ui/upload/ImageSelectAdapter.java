/*
 * Feeds FileItem images to a grid and tracks which positions are checked. Check state lives in a
 * SparseBooleanArray keyed by position, which setItems rebuilds with every position unchecked, so
 * any new item list clears the selection. Each cell reuses a view holder through the view tag,
 * shows the name and a thumbnail loaded through the owning AsyncGridView's image loader, and gets
 * fresh click listeners bound to its position. toggleItem flips a position and reports the tap to
 * the grid's listener.
 */
package cn.norvavio.qing.ui.upload;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;
import cn.norvavio.qing.R;

/**
 * 适配器类
 * 图片选择器的gridview的适配器
 */
class ImageSelectAdapter extends BaseAdapter {
    //文件Item对象的列表
    private ArrayList items;

    /**
     * Holds the cell last bound in getView and is reassigned on every call, so it only has meaning
     * during a single bind.
     */
    private GridViewHolder currentHolder;

    /**
     * Only stored here and handed back by getCategory.
     */
    private String category;

    /**
     * Null until the first setItems, because the constructor runs before any items exist.
     */
    private SparseBooleanArray checkedStates;
    final AsyncGridView navigationOwner;

    void setItems(ArrayList items) {
        this.items = items;
        // Resetting here keeps the check array the same length as the new list, so positions from
        // the old list cannot stay checked.
        this.resetCheckedStates();
    }

    public ImageSelectAdapter(AsyncGridView asyncGridView) {
        navigationOwner = asyncGridView;
        this.resetCheckedStates();
    }

    /**
     * 重置勾选状态
     */
    private void resetCheckedStates() {
        if (this.items != null) {
            // The array is created once, then reused: it is cleared and given one false entry per
            // position.
            if (this.checkedStates == null) {
                this.checkedStates = new SparseBooleanArray();
            } else {
                this.checkedStates.clear();
            }
            for (int i = 0; i < this.items.size(); ++i) {
                this.checkedStates.put(i, false);
            }
        }
    }

    /*
    * 获得勾选项对应的个数
    */
    public int getCheckedCount() {
        int count = 0;
        if (this.checkedStates != null) {
            // The keys are 0..n-1 because every position was put, so index i and key i match here.
            for (int i = 0; i < this.checkedStates.size(); ++i) {
                if (this.checkedStates.get(i)) {
                    ++count;
                }
            }
        }
        return count;
    }

    /*
    * 获得勾选项的路径数组
    */
    public ArrayList getCheckedItems() {
        ArrayList items;
        // Returns null, not an empty list, when no items were ever set; otherwise it returns the
        // paths of checked items in position order.
        if (this.checkedStates == null) {
            items = null;
        } else {
            items = new ArrayList();

            for (int i = 0; i < this.checkedStates.size(); ++i) {
                if (this.checkedStates.get(i)) {
                    FileItem fileItem = (FileItem) this.items.get(i);
                    items.add(fileItem.path);
                }
            }
        }
        return items;
    }

    /*
    * 设置所有项的勾选状态，之后刷新视图
    */
    public void setAllChecked(boolean state) {
        if ((this.checkedStates != null) && (this.items != null)) {
            for (int i = 0; i < this.checkedStates.size(); ++i) {
                this.checkedStates.put(i, state);
            }
            // A redraw is needed because visible checkboxes only change in bindView.
            notifyDataSetChanged();
        }
    }

    /*
    * 获取Item个数
    */
    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /*
    * 获取对应位置的Item
    */
    @Override
    public Object getItem(int position) {
        // An out-of-range position throws, as ArrayList.get does.
        return this.items != null ? this.items.get(position) : null;
    }

    /*
    * 获取对应位置的Item的ID
    */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell inflates the layout and looks up its views; a recycled cell gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = navigationOwner.layoutInflater.inflate(R.layout.adapter_asyncgridview_inside_item, null, false);
            this.currentHolder = new GridViewHolder();
            this.currentHolder.container = convertView.findViewById(R.id.item_layout);
            this.currentHolder.thumbnail = (ImageView) convertView.findViewById(R.id.item_icon);
            this.currentHolder.titleText = ((ReEllipsizeTextView) convertView.findViewById(R.id.item_title));
            this.currentHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_check));
            convertView.setTag(this.currentHolder);
        } else {
            this.currentHolder = ((GridViewHolder) convertView.getTag());
        }
        // All three binds run on every call because a recycled cell may last have shown another
        // position.
        bindView(this.currentHolder, position);
        bindListeners(this.currentHolder, position);
        bindPosition(this.currentHolder, position);

        return convertView;
    }

    /*
    * 绑定勾选状态、名称和缩略图
    */
    private void bindView(GridViewHolder currentView, int position) {
        if (this.checkedStates != null) {
            // A position missing from the array reads as false, which means unchecked.
            if (!this.checkedStates.get(position)) {
                currentView.checkBox.setChecked(false);
            } else {
                currentView.checkBox.setChecked(true);
            }
        }
        currentView.titleText.setText(((FileItem) this.items.get(position)).name);
        // Without an image loader, the cell keeps whatever thumbnail it showed before.
        if (navigationOwner.asyncImageLoader != null)
            navigationOwner.asyncImageLoader.loadImage(((FileItem) this.items.get(position)).path,
                    navigationOwner.itemWidth, navigationOwner.itemHeight, currentView.thumbnail, R.color.color_normal_gray);
    }

    /*
    * 绑定复选框和父视图的点击监听
    */
    private void bindListeners(GridViewHolder currentView, int position) {
        // New listeners are made on every bind so that each carries this cell's current holder and
        // position.
        currentView.checkBox.setOnClickListener(new PrimaryActionClickListener(this, currentView, position));

        currentView.container.setOnClickListener(new SecondaryActionClickListener(this, currentView, position));
    }

    /*
    * 设置分栏视图中tag的值为position
    */
    private void bindPosition(GridViewHolder currentView, int position) {
        // The container's tag holds the position while the cell's root tag holds the holder, so
        // the two do not clash.
        currentView.container.setTag(position);
    }

    /*
    * 处理图片视图点击事件之Helper方法：切换勾选状态并通知点击监听
    */
    final void toggleItem(GridViewHolder currentView, int position) {
        // Flips both the stored state and the visible checkbox directly, so no full redraw is
        // needed.
        if (this.checkedStates != null) {
            if (this.checkedStates.get(position)) {
                this.checkedStates.put(position, false);
                currentView.checkBox.setChecked(false);
            } else {
                this.checkedStates.put(position, true);
                currentView.checkBox.setChecked(true);
            }
        }
        // The grid listener is called even when check states have not been set up yet.
        if (navigationOwner.gridViewClickListener != null)
            navigationOwner.gridViewClickListener.onItemTap(currentView.container, position);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
