/*
 * Callback that receives the name entered in the rename dialog.
 */
package cn.norvavio.qing.ui.home;

public interface RenameGroupDialogListener {
    void onRename (String name);
}
