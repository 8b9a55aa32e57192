/*
 * Forwards a tap on a grid cell to UploadGridAdapter.handleItemClick, passing the cell container
 * and the position captured when the cell was bound.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {

    final UploadGridAdapter adapter;

    final GridViewHolder holder;

    final int position;


    GridItemClickListener(UploadGridAdapter adapter,
                          GridViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.handleItemClick(holder.container, position);
    }
}
