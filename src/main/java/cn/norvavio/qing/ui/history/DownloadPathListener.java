package cn.norvavio.qing.ui.history;

import cn.norvavio.qing.sync.model.DownloadTask;

/**
 * 下载历史版本时的点击事件
 * 
 */
public interface DownloadPathListener {
	/**
	 * 选择下载的目录
	 *
	 * @param fItem
	 *            历史版本
	 * @param name
	 *            文件名
	 */
	void chooseDownloadPath(DownloadTask fItem, String name);
}
