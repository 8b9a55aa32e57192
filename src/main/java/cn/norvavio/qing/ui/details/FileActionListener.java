package cn.norvavio.qing.ui.details;

/**
 * The actions of the file card ({@link FileOperationsView}); FileOperationsCallback maps each one
 * to a DetailsFragment action.
 */
public interface FileActionListener {
    void onRename();

    void onUpload();

    void onMove();

    void onShare();

    void onDownloadPath();

    void onDelete();
}
