/*
 * Feeds a grid of folders, where each cell shows a folder name and a thumbnail of the first file
 * in it, loaded through the grid view's AsyncImageLoader at the grid's item size. Tapping a cell
 * opens that folder's files in the grid view and then notifies the grid's click callback.
 * Positions index FolderGroup.files, whose names are keys of filesByName, so every name listed
 * must have a file list.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;

class UploadGridAdapter extends BaseAdapter {

    final AsyncGridView gridView;
    /**
     * 需要展示的图片文件夹列表
     */
    private FolderGroup data;

    private GridViewHolder holder;

    /**
     * Replaces the folder group without calling notifyDataSetChanged.
     */
    final void setData(FolderGroup data) {
        this.data = data;
    }

    public UploadGridAdapter(AsyncGridView gridView, FolderGroup data) {
        this.gridView = gridView;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null group shows an empty grid.
        return data != null ? data.files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = gridView.layoutInflater.inflate(R.layout.item_grid_view, null, false);
            holder = new GridViewHolder();
            holder.container = convertView.findViewById(R.id.progress_item_container);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.iv_grid_view_item);
            holder.titleText = (ReEllipsizeTextView) convertView.findViewById(R.id.tv_grid_view_item);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        bindTitleAndThumb(holder, position);
        bindClickListener(holder, position);
        bindTag(holder, position);
        return convertView;
    }

    private void bindTitleAndThumb(GridViewHolder holder, int position) {
        // Assumes data is set whenever a cell is bound, which holds while getCount is nonzero.
        String folderName = (String) data.files.get(position);
        holder.titleText.setText(folderName);
        ArrayList items = (ArrayList) data.filesByName.get(folderName);
        if (gridView.asyncImageLoader != null && !items.isEmpty()) {
            // 以文件夹中第一个文件作为缩略图
            FileItem item = (FileItem) items.get(0);
            gridView.asyncImageLoader.loadImage(item.path, gridView.itemWidth, gridView.itemHeight, holder.thumbnail,
                    R.color.color_normal_gray);
        }
    }

    private void bindClickListener(GridViewHolder holder, int position) {
        // A fresh listener on each bind captures the current position, so a recycled cell opens
        // the folder it now shows.
        holder.container.setOnClickListener(new GridItemClickListener(this, holder, position));
    }

    void handleItemClick(View view, int position) {
        // Looks up the folder's file list by its name, then hands the name and files to the grid
        // view before the callback runs.
        ArrayList fileItems = (ArrayList) data.filesByName.get(data.files.get(position));
        gridView.showInsideFolder((String) data.files.get(position), fileItems);
        if (gridView.gridViewClickListener != null) {
            gridView.gridViewClickListener.onItemCheck(view, position);
        }
    }

    private void bindTag(GridViewHolder holder, int position) {
        // Stores the bound position on the container; it is refreshed on each bind.
        holder.container.setTag(position);
    }


}
