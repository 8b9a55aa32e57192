package cn.norvavio.qing.ui.quan.files;

import android.support.v4.content.Loader;

import java.util.ArrayList;

/**
 * The list is a raw ArrayList, and its element type is unchecked.
 */
public interface FileListListener {
    /**
     * Called when the file list of a directory has been loaded.
     *
     * @param loader 被打开的文件夹对应的Loader对象
     * @param result 文件列表
     */
    public void onFileListLoaded(Loader loader, ArrayList result);
}
