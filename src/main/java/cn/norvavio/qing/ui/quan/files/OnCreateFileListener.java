/*
 * Callback that CreateFileFragment invokes with the FileItem from a successful create response.
 */
package cn.norvavio.qing.ui.quan.files;

import cn.norvavio.qing.sync.model.FileItem;

public interface OnCreateFileListener {
	public void onFileCreated(FileItem fileItem);
}
