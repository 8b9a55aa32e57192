/*
 * Callbacks that LightlinkShareDialog calls: a confirmation carrying the dialog's title id, or a
 * choice from the check-code list.
 */
package cn.norvavio.qing.ui.details;

public interface LightlinkShareDialogListener {

    void onConfirm(int id);

    void onResetChkcode();
    void onCloseChkcode();
}
