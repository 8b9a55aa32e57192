/*
 * Holds the icon resource id and the label shown by one row of the upload action list.
 */
package cn.norvavio.qing.ui.upload;

class ActionItem {
    final UploadDialogFragment owner;
    String label;
    int iconRes;

    public ActionItem(UploadDialogFragment owner, int iconRes, String label) {
        this.owner = owner;
        this.iconRes = iconRes;
        this.label = label;
    }
}
