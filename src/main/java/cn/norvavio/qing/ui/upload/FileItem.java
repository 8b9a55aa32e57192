/*
 * Describes one local file by its path, size and name, and is tied to the folder group that holds
 * it.
 */
package cn.norvavio.qing.ui.upload;

/**
 * 文件fileitem
 */

public class FileItem {

    public String path;
    public long size;
    public String name;

    final FolderGroup group;

    public FileItem(FolderGroup group) {
        this.group = group;
    }


}
