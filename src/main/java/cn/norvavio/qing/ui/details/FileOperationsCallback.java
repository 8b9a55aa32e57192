/*
 * Routes each FileOperationsView action to a DetailsFragment method: onMove calls shareLightlink,
 * onShare calls onOpenClick, onUpload calls openPreview, and rename and delete open their dialogs.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.upload.FileUtil;
import cn.norvavio.qing.ui.upload.UploadDirectoryDialog;

/**
 * Callback from {@link FileOperationsView}
 * 
 */
class FileOperationsCallback implements FileActionListener {
    /* package */ final DetailsFragment owner;

    FileOperationsCallback(DetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRename() {
        this.owner.showRenameDialog();
    }

    @Override
    public void onUpload() {
        this.owner.openPreview();
    }

    @Override
    public void onMove() {
        this.owner.shareLightlink();
    }

    @Override
    public void onShare() {
        this.owner.onOpenClick();
    }

    /**
     * Checks storage first. Without mounted storage it shows the offine_no_sd crouton. Otherwise
     * it shows an UploadDirectoryDialog in the fragment's child fragment manager under the tag
     * downloadPathDialog.
     */
    @Override
    public void onDownloadPath() {

        if (!FileUtil.isStorageMounted()) {
            this.owner.showCrouton(R.string.offine_no_sd, 0);
        } else {
            new UploadDirectoryDialog().show(this.owner.getChildFragmentManager(),
                    "downloadPathDialog");
        }
    }

    @Override
    public void onDelete() {
        this.owner.showDeleteDialog();
    }
}
