/*
 * Copies the identity, location, modification time and size of a FileItem when constructed, along
 * with whether the download was a lightlink. Every field is final, so later reassignment of the
 * FileItem's fields is not reflected here.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.sync.model.FileItem;

/**
 * What DownloadHelper.saveDownloadedFile records about the file a download to the cache came from.
 */
class DownloadInfo {
    final String fileId;
    final String groupId;
    final String parentId;
    final String serverPath;
    final long modifiedTime;
    final long fileSize;
    final boolean isLightlink;

    DownloadInfo(FileItem file, boolean isLightlink) {
        this.fileId = file.fileId;
        this.groupId = file.groupId;
        this.parentId = file.parent;
        this.serverPath = file.serverPath;
        this.modifiedTime = file.modifyTime;
        this.fileSize = file.size;
        this.isLightlink = isLightlink;
    }
}
