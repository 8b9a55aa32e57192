/*
 * Grid of images that switches between two adapters: a folder overview backed by a FolderGroup,
 * and image selection over one folder's file list. Both adapters are built once at construction
 * and are given this view. The two mode methods record the current UploadScope and rebind the
 * matching adapter, so after either call getGridViewMode matches the attached adapter. Item size,
 * inflater, click callback and image loader are kept here as package-visible fields, and the
 * owning screen sets the callback and the loader.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.norvavio.qing.R;

import java.util.ArrayList;

/**
 * {@link GridView} 图片显示类; adapters are included ,
 * two different modes lead to two different adapters, switch between them by
 * set adapter in this class
 */
public class AsyncGridView extends GridView {

    // 每个图片的显示宽度和高度
    int itemWidth, itemHeight;
    LayoutInflater layoutInflater;

    // 显示模式
    private UploadScope gridViewMode = UploadScope.OUTSIDE;

    // 文件夹模式的 Adapter
    private UploadGridAdapter outAdapter;
    // 文件夹内图片选择的 Adapter
    private ImageSelectAdapter inAdapter;

    GridItemCallback gridViewClickListener;

    AsyncImageLoader asyncImageLoader;

    public AsyncGridView(Context context) {
	super(context);
	// initResources runs before initAdapters so the item size and inflater are set before the
	// adapters, which receive this view, are built.
	initResources();
	initAdapters();
    }

    public AsyncGridView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initResources();
	initAdapters();
    }

    public AsyncGridView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initResources();
	initAdapters();
    }

    public void setOnGridViewClickListener(GridItemCallback clickListener) {
	this.gridViewClickListener = clickListener;
    }

    /**
     * 设置异步图片加载器
     */
    public void setAsyncImageLoader(AsyncImageLoader loader) {
	asyncImageLoader = loader;
    }

    /**
     * 类初始化时，加载相应资源
     */
    private void initResources() {

	itemWidth = (int) getResources().getDimension(R.dimen.grid_item_width);
	itemHeight = (int) getResources().getDimension(R.dimen.grid_item_height);
	layoutInflater = LayoutInflater.from(getContext());
    }

    /**
     * 默认绑定 Adapter
     */
    private void initAdapters() {
	inAdapter = new ImageSelectAdapter(this);
	// The overview adapter starts with an empty FolderGroup until setModeOutSide supplies real
	// data.
	outAdapter = new UploadGridAdapter(this, new FolderGroup());
    }

    public UploadScope getGridViewMode() {
	return gridViewMode;
    }

    public UploadGridAdapter getOutAdapter() {
	return outAdapter;
    }

    public ImageSelectAdapter getInAdapter() {
	return inAdapter;
    }

    /**
     * 进入文件夹模式
     * 
     */
    public void setModeOutSide(FolderGroup folderGroup) {
	gridViewMode = UploadScope.OUTSIDE;

	// switch grid view adapter
	outAdapter.setData(folderGroup);
	this.setAdapter(outAdapter);
    }

    /**
     * 进入文件夹内部模式，传入对应文件数据，重绑 Adapter
     * 
     */
    public void showInsideFolder(String folderName,
	    ArrayList fileList) {
	gridViewMode = UploadScope.INSIDE;

	// switch grid view adapter
	inAdapter.setItems(fileList);
	inAdapter.setCategory(folderName);
	this.setAdapter(inAdapter);
    }
}
